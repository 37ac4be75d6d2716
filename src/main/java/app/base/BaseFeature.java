package app.base;

import controller.BaseController;
import controller.ControllerContract;

import support.ComponentSpec;

public abstract class BaseFeature extends BaseController implements ControllerContract {
    private BaseFeature() {}

    // The argument is unused; it only gives this constructor a distinct signature.
    public BaseFeature(ComponentSpec componentSpec) {
        this();
    }
}
