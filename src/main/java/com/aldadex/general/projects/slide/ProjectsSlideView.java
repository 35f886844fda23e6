/*
 * Builds a swipeable pager of project-list pages inside a fragment, choosing one or two pages from
 * its arguments and labelling them with a title indicator strip. The page list built in
 * onCreateView is the single source for the adapter's count, titles and created fragments, so it
 * must be filled before the adapter is attached. onPause and onResume share the last-pause time
 * kept on the global application state. When the fragment returns after more than the configured
 * splash time, it either opens the splash screen or starts a background thread, depending on the
 * project's settings.
 */
package com.aldadex.general.projects.slide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.projects.slideFragments.PortalProjectsFragment;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectsSlideView extends Fragment
{
    private static final String TAG = "ProjectsSlideView";
    /**
     * Page identifiers stored in pages; they are also the keys of the adapter's fragment map, not
     * pager positions.
     */
    public static final int PAGE_ALL_PROJECTS = 100;
    public static final int PAGE_DOWNLOADED_PROJECTS = 101;

    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * between the project pages.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;

    private Global appState;

    /**
     * Gates the splash check in onResume; nothing in this class sets it to false, so only an
     * outside caller can suppress the splash.
     */
    public boolean shouldShowSplash = true;

    /**
     * Ordered page identifiers; the index in this list is the pager position.
     */
    private ArrayList<Integer> pages;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.portal_projects_view_pager_fragment, container, false);
        appState = (Global) getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        pages = new ArrayList<Integer>();

        // An only_projects key wins over only_downloaded when both are present; with no arguments
        // or neither key, both pages are shown in the order all, downloaded.
        if (bundle != null && bundle.containsKey("only_projects"))
        {
            pages.add(PAGE_ALL_PROJECTS);
        }
        else if (bundle != null && bundle.containsKey("only_downloaded"))
        {
            pages.add(PAGE_DOWNLOADED_PROJECTS);
        }
        else
        {
            pages.add(PAGE_ALL_PROJECTS);
            pages.add(PAGE_DOWNLOADED_PROJECTS);
        }

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        LogHelper.debug(TAG, "mPager: " + mPager);
        final TitlePageIndicator mIndicator = (TitlePageIndicator) rootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // With a single page the strip would show one lone title, so it is hidden; two pages make
        // it visible.
        if (pages.size() <= 1)
        {
            mIndicator.setVisibility(View.GONE);
        }
        else
        {
            mIndicator.setVisibility(View.VISIBLE);
        }

        // Converts dp to pixels: on a density-2.0 screen the footer line becomes 2 px and the
        // selection bar 6 px.
        float density = getResources().getDisplayMetrics().density;

        mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        mIndicator.setFooterColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
        mIndicator.setFooterLineHeight(1.0f * density); //1dp
        mIndicator.setFooterIndicatorHeight(3.0f * density); //3dp
        mIndicator.setTextColor(getResources().getColor(R.color.black));
        mIndicator.setSelectedColor(getResources().getColor(R.color.tabbedViewSegmentForegroundSelected));
        mIndicator.setSelectedBold(true);

        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Recorded on the global state so that onResume can measure how long the app was away.
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Example: paused at 10000 ms and resumed at 50000 ms with a splash time of 30000 ms gives
        // 40000 > 30000, so this branch runs.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash)
        {
            shouldShowSplash = true;
            // Projects whose settings use a splash open the SplashScreen activity; otherwise a
            // BackgroundThread is started with the base context and the global state.
            if (appState.getSL(appState.getProjectName()).isUseSplash())
            {
                Intent intent = new Intent(getActivity(), SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            }
            else
            {
                BackgroundThread thread = new BackgroundThread(
                        getActivity().getBaseContext(), appState);
                thread.start();
            }
        }
    }

    /**
     * A pager adapter that provides a PortalProjectsFragment for each entry in pages.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page identifier (100 or 101); each getItem call for a page replaces the stored
         * fragment with the new instance.
         */
        HashMap<Integer, Fragment> mRegisteredFragments = new HashMap<Integer, Fragment>();

        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            
            // The identifier at this position decides the fragment; the downloaded page is the
            // same fragment class, distinguished only by a downloaded_view argument set to true.
            switch(pages.get(position))
            {
                case PAGE_ALL_PROJECTS:
                    fragment = new PortalProjectsFragment();
                    mRegisteredFragments.put(PAGE_ALL_PROJECTS, fragment);
                    break;
                case PAGE_DOWNLOADED_PROJECTS:
                    fragment = new PortalProjectsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("downloaded_view", true);
                    fragment.setArguments(bundle);
                    mRegisteredFragments.put(PAGE_DOWNLOADED_PROJECTS, fragment);
                    break;
                // Not reached with the identifiers onCreateView adds; a fragment made here is
                // returned but not registered.
                default:
                    fragment = new PortalProjectsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles follow the same identifier switch as getItem, so the indicator labels match
            // the pages.
            switch(pages.get(position))
            {
                case PAGE_ALL_PROJECTS:
                    return ProjectsSlideView.this.getString(R.string.all);
                case PAGE_DOWNLOADED_PROJECTS:
                    return ProjectsSlideView.this.getString(R.string.downloaded);
                default:
                    return ProjectsSlideView.this.getString(R.string.title);
            }
        }

        /**
         * The argument is used directly as the map key, so it must be a page identifier; returns
         * null until getItem has created that page.
         */
        public Fragment getRegisteredFragment(int position)
        {
            return mRegisteredFragments.get(position);
        }
    }

    /**
     * Delegates to the adapter, which exists only after onCreateView has run.
     */
    public Fragment getRegisteredFragment(int position)
    {
        return mPagerAdapter.getRegisteredFragment(position);
    }
}
