/*
 * Hosts two tabs, a list of training locations and the nearby locations, in a ViewPager kept in
 * step with a TabLayout. On every resume it asks LocaisTreinoService to load the locations while
 * the loading indicator shows. When loading completes, it sends a local broadcast with the
 * FILTER_BROADCAST action and no extras. The pager's pages are never called directly from here.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.cylazo.R
import br.com.cylazo.controllers.LocaisTreino.ListaLocaisFragment
import br.com.cylazo.controllers.LocaisTreino.LocaisProximosFragment
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.LocaisTreinoService

class LocaisTreinoFragment : Fragment() {

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_locais_treino, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager is used because the pages are nested inside this fragment, so their
        // lifetime follows this fragment's view rather than the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)

        val mViewPager = view.findViewById<ViewPager>(R.id.locaisTreinoContainer)
        mViewPager.adapter = mSectionsPagerAdapter
        val tabLayout = view.findViewById<TabLayout>(R.id.tabsLocaisTreino)
        // The two listeners link both directions: swiping the pager selects the matching tab, and
        // tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mViewPager))
    }

    override fun onResume() {
        super.onResume()

        // The indicator is shown before the load starts and dismissed only in onCompleted, which
        // is the one callback offered here.
        LoadingService.instance.show(context!!)
        val callback = object : LocaisTreinoService.LocaisTreinoCallBack {
            override fun onCompleted() {
                LoadingService.instance.dismiss()
                // The intent carries only the action, so receivers learn that a load finished but
                // receive no data with it.
                val intent = Intent(LocaisTreinoService.FILTER_BROADCAST)
                // A screen left before the answer has nothing to reload.
                context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
            }
        }
        LocaisTreinoService.instance.getLocais(context!!, callback)

    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Position 0 and any position outside the two pages both give a list fragment. A new
         * fragment is created on each call.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    ListaLocaisFragment()
                }
                1 -> LocaisProximosFragment()
                else -> ListaLocaisFragment()
            }
        }

        /**
         * Fixes the pager at two pages, matching the two cases handled in getItem.
         */
        override fun getCount(): Int = 2
    }

}
