// Stand-in for RollViewPager (com.jude.rollviewpager), not served by any registry: click on a page of RollPagerView.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
