/*
 * Shows three tabs in a ViewPager linked both ways to a TabLayout: workouts, a web view for
 * feedback, and messages. The pages are child fragments, so they live and die with this fragment's
 * view. The web page's address is placed on the shared ConstantesService instance just before its
 * fragment is built.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.cylazo.R
import br.com.cylazo.controllers.MeusTreinos.MensagensFragment
import br.com.cylazo.controllers.MeusTreinos.TreinosFragment
import br.com.cylazo.services.ConstantesService

class MeusTreinoFragment : Fragment() {

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_meus_treino, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built in onViewCreated, so it is recreated with each new view, together
        // with the child fragment manager that owns the pages.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)

        val mViewPager = view.findViewById<ViewPager>(R.id.meusTreinosContainer)
        mViewPager.adapter = mSectionsPagerAdapter
        val tabLayout = view.findViewById<TabLayout>(R.id.tabs)
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mViewPager))

    }



    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> TreinosFragment()
                1 -> {
                    // No arguments are passed to WebViewFragment. The feedback URL is written to
                    // the shared urlWebviewFragment field right before the fragment is created, so
                    // this assignment has to stay ahead of the constructor call.
                    ConstantesService.instance.urlWebviewFragment = ConstantesService.instance.getFeedback()
                    WebViewFragment()
                }
                2 -> MensagensFragment()
                else -> TreinosFragment()
            }
        }

        /**
         * Three pages; getItem falls back to a workouts page for any position beyond them.
         */
        override fun getCount(): Int = 3
    }

}
