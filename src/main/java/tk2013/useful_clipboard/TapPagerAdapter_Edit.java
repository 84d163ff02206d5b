/*
 * Supplies the two pages of the edit screen's ViewPager2: position 0 builds an EditFragment1 and
 * position 1 an EditFragment2. Each new instance is stored in a public field so the hosting
 * activity can reach the current page objects.
 */
package tk2013.useful_clipboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class TapPagerAdapter_Edit extends FragmentStateAdapter {

    public EditFragment1 editfragment1;
    public EditFragment2 editfragment2;

    public TapPagerAdapter_Edit(@NonNull EditMoreActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;

        if(position == 1){
            // The field is overwritten whenever the pager recreates this page, so it points at the
            // latest instance.
            editfragment2 = new EditFragment2();
            fragment = editfragment2;
        }
        else if(position == 0){
            editfragment1 = new EditFragment1();
            fragment = editfragment1;
        }

        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
