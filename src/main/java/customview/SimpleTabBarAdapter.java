package customview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A fragment pager adapter that also supplies the icon and color resources of each tab.
 */
public abstract class SimpleTabBarAdapter extends FragmentPagerAdapter {

    public SimpleTabBarAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Get the fragment by position.
     *
     * @param position the fragment position
     * @return your inflated fragment
     */
    @Override
    public abstract Fragment getItem(int position);

    /**
     * The count of all tabs.
     *
     * @return the count
     */
    @Override
    public abstract int getCount();

    /**
     * In order to display the proper icons and labels, this callback method is provided.
     *
     * @param position the position of the item
     * @return the icon resource id
     */
    public abstract int getIconResource(int position);

    /**
     * In order to display the proper icons and labels, this callback method is provided.
     *
     * @param position the position of the item
     * @return the label representation
     */
    @Override
    public abstract CharSequence getPageTitle(int position);

    /**
     * In order to display the proper icons and labels, this callback method is provided.
     *
     * @param position the position of the item
     * @return fill color resource id
     */
    public abstract int getColorResource(int position);

    /**
     * In order to display the proper icons and labels, this callback method is provided.
     *
     * @param position the position of the item
     * @return text color resource id
     */
    public abstract int getTextColorResource(int position);
}
