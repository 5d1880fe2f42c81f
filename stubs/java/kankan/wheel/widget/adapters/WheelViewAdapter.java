// Stand-in for android-wheel's kankan.wheel.widget.adapters.WheelViewAdapter (no registry serves it): items as text.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
