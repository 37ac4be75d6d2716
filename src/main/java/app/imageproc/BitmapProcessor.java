/*
 * Provides image operations on Android bitmaps, none of which modify the input. Most methods copy
 * the pixels into an int array with getPixels, compute a second array and write it to a freshly
 * created bitmap; drawRects instead paints onto a canvas. toGrayscale, filterGreenPixels and
 * binarize use the same gray weights of 0.3, 0.59 and 0.11. labelTextAreas fills a list owned by
 * the caller with one point list per region. boundingRect can turn each of those lists into a
 * rectangle, and drawRects can outline the rectangles. The only shared state is the singleton
 * INSTANCE and the constant mask.
 */
package app.imageproc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.LinkedList;
import java.util.List;

import support.Checks;

public final class BitmapProcessor {
	public static final BitmapProcessor INSTANCE = new BitmapProcessor();
	// 5x5 cross-shaped mask used by applyMaskFilter
	private static final int[] mask = new int[]{0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0};

	private BitmapProcessor() {
	}

	/**
	 * The left and top edges are the smallest x and y found, and the right and bottom edges are
	 * the largest, so (3,7) and (10,2) give Rect(3,2,10,7). On an empty list the starting values
	 * survive, giving Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE).
	 */
	public final Rect boundingRect(List<? extends Point> textPoints) {
		Checks.checkParameterNotNull(textPoints, "textPoints");
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;

		for (Point point : textPoints) {
			int x = point.x;
			if (x < minX) {
				minX = x;
			}

			int y = point.y;
			if (y < minY) {
				minY = y;
			}

			if (x > maxX) {
				maxX = x;
			}

			if (y > maxY) {
				maxY = y;
			}
		}

		return new Rect(minX, minY, maxX, maxY);
	}

	// Converts to grayscale and inverts the result.
	public final Bitmap toGrayscale(Bitmap bm) {
		Checks.checkParameterNotNull(bm, "bm");
		int width = bm.getWidth();
		int height = bm.getHeight();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int size = width * height;
		int[] buffer = new int[size];
		int[] buffer2 = new int[size];
		bm.getPixels(buffer, 0, width, 0, 0, width, height);

		for (int i = 0; i < size; ++i) {
			int pixel = buffer[i];
			int red = Color.red(pixel);
			int green = Color.green(pixel);
			int blue = Color.blue(pixel);
			int alpha = Color.alpha(pixel);
			// The weights add up to 1, so the gray stays within 0 to 255, and (int) truncates it.
			// For example, (100,200,50) gives about 153.5, which truncates to 153 and inverts to
			// 102. Alpha is carried over unchanged.
			int grayColor = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
			grayColor = 255 - grayColor;
			buffer2[i] = Color.argb(alpha, grayColor, grayColor, grayColor);
		}

		bmp.setPixels(buffer2, 0, width, 0, 0, width, height);
		Checks.checkValueNotNull(bmp, "bmp");
		return bmp;
	}

	public final Bitmap drawRects(Bitmap bm, List<Rect> rectList) {
		Checks.checkParameterNotNull(bm, "bm");
		Checks.checkParameterNotNull(rectList, "rectList");
		// The source is drawn onto a new bitmap of the same size, so the outlines go on a copy. An
		// empty rectList returns a plain copy.
		Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bm, 0f, 0f, null);
		Paint paint = new Paint();
		// Rectangles are stroked rather than filled, 4 px wide in one fixed colour, and drawn in
		// list order, so later rectangles paint over earlier ones.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(Color.parseColor("#FF5722"));

		for (Rect rect : rectList) {
			canvas.drawRect(rect, paint);
		}

		Checks.checkValueNotNull(bitmap, "bitmap");
		return bitmap;
	}

	// Replaces each inner pixel with the maximum of its masked neighbours, or 0 if any of them is below 40.
	public final Bitmap applyMaskFilter(Bitmap bmp) {
		Checks.checkParameterNotNull(bmp, "bmp");
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int size = width * height;
		int[] buffer = new int[size];
		int[] buffer2 = new int[size];
		bmp.getPixels(buffer2, 0, width, 0, 0, width, height);

		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				// Pixels within 2 of any edge have no full 5x5 window, so they are copied
				// unchanged.
				if (y >= 2 && x >= 2 && y < height - 2 && x < width - 2) {
					int maxVal = 0;

					// k walks the 25 mask cells row by row; col and row are offsets 0 to 4 from
					// the window's top-left corner, which sits 2 left of and 2 above (x,y). Only
					// the 9 cells set in the mask, the centre row and column, are read.
					for (int k = 0; k < mask.length; ++k) {
						int col = k % 5;
						int row = k / 5;
						if (mask[k] != 0) {
							// Masking drops alpha and keeps all 24 RGB bits as one number, so both
							// the < 40 test and the maximum compare packed colours. For example,
							// 0x000020 (32) zeroes the pixel, while 0x202020 does not.
							int pVal = buffer2[(y - 2 + row) * width + x - 2 + col] & 0xFFFFFF;
							if (pVal < 40) {
								maxVal = 0;
								break;
							}

							if (pVal > maxVal) {
								maxVal = pVal;
							}
						}
					}

					// Reads come from buffer2 and writes go to buffer, so each result depends only
					// on original pixels and not on earlier results.
					buffer[y * width + x] = maxVal;
				} else {
					buffer[y * width + x] = buffer2[y * width + x];
				}
			}
		}

		Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		newBmp.setPixels(buffer, 0, width, 0, 0, width, height);
		Checks.checkValueNotNull(newBmp, "newBmp");
		return newBmp;
	}

	// Dark pixels with enough green neighbours become white; green pixels then become black.
	public final Bitmap filterGreenPixels(Bitmap bm) {
		Checks.checkParameterNotNull(bm, "bm");
		int width = bm.getWidth();
		int height = bm.getHeight();
		int size = width * height;
		int[] buffer = new int[size];
		int[] buffer2 = new int[size];
		bm.getPixels(buffer, 0, width, 0, 0, width, height);

		// Neighbours are read from the original buffer while results go to buffer2, so whitening
		// one pixel never changes the counts for pixels visited later.
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				int index = y * width + x;
				int pixel = buffer[index];
				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);
				int alpha = Color.alpha(pixel);
				// By default the pixel is copied through unchanged.
				buffer2[index] = Color.argb(alpha, red, green, blue);
				int grayColor = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
				if (grayColor < 100) {
					// sum counts the neighbours that lie inside the image, at distances 1 and 2 to
					// the left, right, up and down. count counts those that pass the green test:
					// red 41 to 69, green 161 to 199, blue 91 to 129.
					int sum = 0;
					int count = 0;
					if (x - 1 >= 0) {
						++sum;
						int color = buffer[x - 1 + y * width];
						int red1 = Color.red(color);
						int green1 = Color.green(color);
						int blue1 = Color.blue(color);
						if (red1 > 40 && green1 > 160 && blue1 > 90 && red1 < 70 && green1 < 200 && blue1 < 130) {
							++count;
						}
					}

					if (x - 2 >= 0) {
						++sum;
						int color = buffer[x - 2 + y * width];
						int red1 = Color.red(color);
						int green1 = Color.green(color);
						int blue1 = Color.blue(color);
						if (red1 > 40 && green1 > 160 && blue1 > 90 && red1 < 70 && green1 < 200 && blue1 < 130) {
							++count;
						}
					}

					if (y - 1 >= 0) {
						++sum;
						int color = buffer[x + (y - 1) * width];
						int red1 = Color.red(color);
						int green1 = Color.green(color);
						int blue1 = Color.blue(color);
						if (red1 > 40 && green1 > 160 && blue1 > 90 && red1 < 70 && green1 < 200 && blue1 < 130) {
							++count;
						}
					}

					if (y - 2 >= 0) {
						++sum;
						int color = buffer[x + (y - 2) * width];
						int red1 = Color.red(color);
						int green1 = Color.green(color);
						int blue1 = Color.blue(color);
						if (red1 > 40 && green1 > 160 && blue1 > 90 && red1 < 70 && green1 < 200 && blue1 < 130) {
							++count;
						}
					}

					if (y + 1 < height) {
						++sum;
						int color = buffer[x + (y + 1) * width];
						int red1 = Color.red(color);
						int green1 = Color.green(color);
						int blue1 = Color.blue(color);
						if (red1 > 40 && green1 > 160 && blue1 > 90 && red1 < 70 && green1 < 200 && blue1 < 130) {
							++count;
						}
					}

					if (y + 2 < height) {
						++sum;
						int color = buffer[x + (y + 2) * width];
						int red1 = Color.red(color);
						int green1 = Color.green(color);
						int blue1 = Color.blue(color);
						if (red1 > 40 && green1 > 160 && blue1 > 90 && red1 < 70 && green1 < 200 && blue1 < 130) {
							++count;
						}
					}

					if (x + 1 < width) {
						++sum;
						int color = buffer[x + 1 + y * width];
						int red1 = Color.red(color);
						int green1 = Color.green(color);
						int blue1 = Color.blue(color);
						if (red1 > 40 && green1 > 160 && blue1 > 90 && red1 < 70 && green1 < 200 && blue1 < 130) {
							++count;
						}
					}

					if (x + 2 < width) {
						++sum;
						int color = buffer[x + 2 + y * width];
						int red1 = Color.red(color);
						int green1 = Color.green(color);
						int blue1 = Color.blue(color);
						if (red1 > 40 && green1 > 160 && blue1 > 90 && red1 < 70 && green1 < 200 && blue1 < 130) {
							++count;
						}
					}
					// At least 30% of the in-bounds neighbours must be green. An interior pixel
					// has sum 8 and needs count ≥ 2.4, so 3; a corner pixel has sum 4 and needs 2.
					if (count >= 0.3f * sum) {
						// -1 is 0xFFFFFFFF, which is opaque white.
						buffer2[y * width + x] = -1;
					}
				}
			}
		}
		// This second pass runs after all whitening is done. Whitened pixels have red 255, so the
		// green test here leaves them white.
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				int i = y * width + x;
				int red = Color.red(buffer2[i]);
				int green = Color.green(buffer2[i]);
				int blue = Color.blue(buffer2[i]);
				if (red > 40 && green > 160 && blue > 90 && red < 70 && green < 200 && blue < 130) {
					buffer2[i] = Color.BLACK;
				}
			}
		}

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(buffer2, 0, width, 0, 0, width, height);
		Checks.checkValueNotNull(result, "bmp");
		return result;
	}

	// 3x3 median filter on the red channel.
	public final Bitmap medianFilter(Bitmap bm) {
		Checks.checkParameterNotNull(bm, "bm");
		int width = bm.getWidth();
		int height = bm.getHeight();
		// One slot per pixel of the 3x3 window.
		int[] window = new int[9];
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int size = width * height;
		int[] buffer = new int[size];
		int[] buffer2 = new int[size];
		bm.getPixels(buffer, 0, width, 0, 0, width, height);

		// The 1-pixel border is skipped and stays 0, fully transparent, in the output.
		for (int row = 1; row < height - 1; ++row) {
			for (int column = 1; column < width - 1; ++column) {
				int pixel = row * width + column;
				// The output keeps the centre pixel's alpha.
				int alpha = Color.alpha(buffer[pixel]);
				int index = 0;

				for (int i = row - 1; i <= row + 1; ++i) {
					for (int j = column - 1; j <= column + 1; ++j) {
						int pos = i * width + j;
						// Only the red channel is sampled, which for gray input is the gray level.
						window[index] = Color.red(buffer[pos]);
						++index;
					}
				}

				// Bubble-sort the nine neighbourhood values in descending order
				boolean swapped = true;

				while (swapped) {
					swapped = false;

					for (int l = 0; l < 8; ++l) {
						if (window[l] < window[l + 1]) {
							int temp = window[l];
							window[l] = window[l + 1];
							window[l + 1] = temp;
							swapped = true;
						}
					}
				}
				// After the descending sort, index 4 holds the fifth of nine values, which is the
				// median. For example, {9,1,5,3,7,2,8,4,6} sorts to 9…1, and index 4 holds 5.
				int r = window[4];
				buffer2[pixel] = Color.argb(alpha, r, r, r);
			}
		}

		bmp.setPixels(buffer2, 0, width, 0, 0, width, height);
		Checks.checkValueNotNull(bmp, "bmp");
		return bmp;
	}

	// Flood-fills each black region with a random color and collects its points as (column, row).
	public final Bitmap labelTextAreas(Bitmap bmp, List<List<Point>> textAreaList) {
		Checks.checkParameterNotNull(bmp, "bmp");
		Checks.checkParameterNotNull(textAreaList, "textAreaList");
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int size = width * height;
		int[] buffer = new int[size];
		int[] buffer2 = new int[size];
		bmp.getPixels(buffer2, 0, width, 0, 0, width, height);
		// Each cell holds the 1-based number of the region that claimed it, or 0 if it is
		// unvisited.
		int[][] visited = new int[height][];

		for (int i = 0; i < height; ++i) {
			visited[i] = new int[width];
		}

		int dotNum = 0;

		// Border pixels are never seeded and stay 0 in the output unless a fill reaches them.
		for (int row = 1; row < height - 1; ++row) {
			for (int column = 1; column < width - 1; ++column) {
				int pixel = row * width + column;
				// Only exact Color.BLACK (0xFF000000) counts as foreground. Other inner pixels,
				// including transparent black, become -1, which is white.
				if (buffer2[pixel] != Color.BLACK) {
					buffer[pixel] = -1;
				} else if (visited[row][column] == 0) {
					++dotNum;
					// Math.random() is below 1, so each component falls between 0 and 254.
					int color = Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
					LinkedList<Point> stack = new LinkedList<>();
					// Points on the stack hold the row in x and the column in y. The region list
					// stores them swapped as (column, row), which suits boundingRect.
					stack.push(new Point(row, column));

					List<Point> region = new LinkedList<>();
					// Pushing and popping the LinkedList gives an iterative depth-first fill, so
					// large regions don't deepen the call stack.
					while (!stack.isEmpty()) {
						Point point = stack.pop();
						int pointRow = point.x;
						int pointColumn = point.y;
						// A point pushed from two neighbours is taken only once.
						if (visited[pointRow][pointColumn] != 0) {
							continue;
						}
						region.add(new Point(pointColumn, pointRow));
						visited[pointRow][pointColumn] = dotNum;
						int index = pointRow * width + pointColumn;
						buffer[index] = color;
						// Filling follows only the four direct neighbours, never diagonals. The
						// left step needs the new column to be above 0, while the other three
						// steps stop at the image edge.
						if (pointColumn - 1 > 0 && visited[pointRow][pointColumn - 1] == 0 && buffer2[index - 1] == Color.BLACK) {
							stack.push(new Point(pointRow, pointColumn - 1));
						}

						if (pointColumn + 1 < width && visited[pointRow][pointColumn + 1] == 0 && buffer2[index + 1] == Color.BLACK) {
							stack.push(new Point(pointRow, pointColumn + 1));
						}

						if (pointRow - 1 >= 0 && visited[pointRow - 1][pointColumn] == 0 && buffer2[index - width] == Color.BLACK) {
							stack.push(new Point(pointRow - 1, pointColumn));
						}

						if (pointRow + 1 < height && visited[pointRow + 1][pointColumn] == 0 && buffer2[index + width] == Color.BLACK) {
							stack.push(new Point(pointRow + 1, pointColumn));
						}
					}

					// Regions are appended in the order their seeds are met, top row first and
					// left to right. The caller's list is added to and never cleared.
					textAreaList.add(region);
				}
			}
		}

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		result.setPixels(buffer, 0, width, 0, 0, width, height);
		Checks.checkValueNotNull(result, "result");
		return result;
	}

	public final Bitmap binarize(Bitmap bm) {
		Checks.checkParameterNotNull(bm, "bm");
		int width = bm.getWidth();
		int height = bm.getHeight();
		int size = width * height;
		int[] buffer = new int[size];
		int[] buffer2 = new int[size];
		bm.getPixels(buffer, 0, width, 0, 0, width, height);

		for (int i = 0; i < size; ++i) {
			int pixel = buffer[i];
			int red = Color.red(pixel);
			int green = Color.green(pixel);
			int blue = Color.blue(pixel);
			int alpha = Color.alpha(pixel);
			int grayColor = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
			// grayColor is an int, so the test against 167.5 whitens values of 168 and above. For
			// example, (200,150,100) gives about 159.5, which truncates to 159 and becomes black.
			// Alpha is kept.
			grayColor = grayColor > 167.5 ? 255 : 0;
			buffer2[i] = Color.argb(alpha, grayColor, grayColor, grayColor);
		}

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.setPixels(buffer2, 0, width, 0, 0, width, height);
		Checks.checkValueNotNull(bmp, "bmp");
		return bmp;
	}
}
