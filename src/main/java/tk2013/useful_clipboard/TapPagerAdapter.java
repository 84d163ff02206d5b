/*
 * Supplies the two pages of a MainActivity pager, with p_order deciding which fragment comes
 * first, as page_order does in SampleActivity. The fragment instances created most recently are
 * kept in fragment1 and fragment2.
 */
package tk2013.useful_clipboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class TapPagerAdapter extends FragmentStateAdapter {

    public Fragment1 fragment1;
    public Fragment2 fragment2;
    private int p_order;





    public TapPagerAdapter(@NonNull MainActivity mainActivity, int p_order) {

        super(mainActivity);
        this.p_order = p_order;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;

        // p_order 0 puts Fragment2 at position 0 and Fragment1 at position 1, and p_order 1 swaps
        // them.
        if(p_order == 0) {
            if (position == 0) {
                fragment = new Fragment2();
                fragment2 = (Fragment2) fragment;

            } else if (position == 1) {
                fragment = new Fragment1();
                fragment1 = (Fragment1) fragment;

            }
        }

        if(p_order == 1) {
            if (position == 0) {
                fragment = new Fragment1();
                fragment1 = (Fragment1) fragment;

            } else if (position == 1) {
                fragment = new Fragment2();
                fragment2 = (Fragment2) fragment;

            }
        }


        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
