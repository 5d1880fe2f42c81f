// Stand-in for android-wheel's kankan.wheel.widget.OnWheelChangedListener (no registry serves it).
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
