package com.nordavex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordavex.fragments.ComunidadFragment;

import java.util.ArrayList;

/**
 * Pages of the tablet community hub (Twitter, LinkedIn and web images), in the order the owner
 * built them. As page change listener it scales the page leaving and the page coming by
 * ComunidadFragment's BIG_SCALE / SMALL_SCALE (both 1 today, so pages keep their size).
 */
public class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	protected ArrayList<Fragment> pages;

	public MyPagerAdapter(ComunidadFragment owner, FragmentManager fm, ArrayList<Fragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	/**
	 * The list size, not ComunidadFragment.PAGES, which also counts unknown networks.
	 */
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scale(position, ComunidadFragment.BIG_SCALE - ComunidadFragment.DIFF_SCALE * positionOffset);
		if (position + 1 < pages.size())
			scale(position + 1, ComunidadFragment.SMALL_SCALE + ComunidadFragment.DIFF_SCALE * positionOffset);
	}

	private void scale(int position, float scale) {
		View page = pages.get(position).getView();
		if (page != null) {
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
