/*
 * Converts between KotlinClass wrappers and Java Class objects. javaObjectType unwraps through
 * ClassContainer and swaps each primitive for its boxed class, so int maps to Integer. kotlinClass
 * hands the lookup to ClassReferences.
 */
package app.reflect;

import support.Checks;
import support.ClassContainer;
import support.ClassReferences;
import typeinfo.KotlinClass;

public final class JvmClassMappingKt {
	// Returns the boxed wrapper class for a primitive type, otherwise the class itself.
	public static final <T> Class<T> javaObjectType(KotlinClass<T> kClass) {
		Checks.checkParameterNotNull(kClass, "<this>");
		// The cast requires every argument to implement ClassContainer; any other KotlinClass
		// causes a ClassCastException.
		Class jClass = ((ClassContainer) kClass).getJavaClass();
		if (!jClass.isPrimitive()) {
			return jClass;
		} else {
			String primitiveName = jClass.getName();
			// All nine primitive names, including void, are listed. Non-primitive classes return
			// earlier unchanged.
			switch (primitiveName) {
			case "double":
				jClass = Double.class;
				break;
			case "int":
				jClass = Integer.class;
				break;
			case "byte":
				jClass = Byte.class;
				break;
			case "char":
				jClass = Character.class;
				break;
			case "long":
				jClass = Long.class;
				break;
			case "void":
				jClass = Void.class;
				break;
			case "boolean":
				jClass = Boolean.class;
				break;
			case "float":
				jClass = Float.class;
				break;
			case "short":
				jClass = Short.class;
				break;
			default:
				break;
			}
			return jClass;
		}
	}

	public static final <T> KotlinClass<T> kotlinClass(Class<T> jClass) {
		Checks.checkParameterNotNull(jClass, "<this>");
		return ClassReferences.kotlinClassOf(jClass);
	}
}
