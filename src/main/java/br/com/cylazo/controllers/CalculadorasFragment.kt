/*
 * Hosts three calculator screens in a swipeable pager with matching tabs. The layout is inflated
 * first, then onViewCreated builds the pager adapter and links the pager and the tabs in both
 * directions. The inner adapter creates pages on demand, and they may be destroyed and restored as
 * the user moves between them.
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
import br.com.cylazo.extensions.requireView
import br.com.cylazo.controllers.Calculadoras.GastoCaloricoFragment
import br.com.cylazo.controllers.Calculadoras.IMCFragment
import br.com.cylazo.controllers.Calculadoras.RitmoFragment

class CalculadorasFragment : Fragment() {
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.content_calculadoras, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pages live in this fragment's own manager, so they go and come back with it.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        val mcontainer = requireView().findViewById<ViewPager>(R.id.calculadorasContainer)
        mcontainer.adapter = mSectionsPagerAdapter
        // Swiping the pager moves the tab selection, and the next line does the reverse, so
        // tapping a tab sets the pager's page. Both links are needed to keep the two in step.
        requireView().findViewById<ViewPager>(R.id.calculadorasContainer).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById(R.id.tabsCalculadoras)))
        requireView().findViewById<TabLayout>(R.id.tabsCalculadoras).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById(R.id.calculadorasContainer)))
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Positions 0 to 2 map to the three pages in tab order, and any other value falls back
            // to the first page.
            return when (position) {
                0 -> GastoCaloricoFragment()
                1 -> RitmoFragment()
                2 -> IMCFragment()
                else -> GastoCaloricoFragment()
            }
        }

        override fun getCount(): Int {
            // Must match the number of positions that getItem handles.
            return 3
        }
    }

}
