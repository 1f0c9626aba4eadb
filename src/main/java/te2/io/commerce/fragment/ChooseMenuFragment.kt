/*
 * Lists point-of-interest menus for the user to choose from, using the activity-scoped
 * StoreViewModel and DiningFragmentViewModel. onViewCreated runs before onActivityCreated, so the
 * RecyclerView and PoiMenuChooseAdapter exist before the view models are bound and menu lists
 * arrive. A tap calls onPoiMenuSelected. The Boolean event that comes back either continues to the
 * dining list order step or shows an error dialog.
 */
package te2.io.commerce.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvodex.te2.core.livedata.EventObserver
import com.renvodex.te2.core.model.poimenu.ApiPoiMenu

import te2.io.commerce.CommerceModule
import te2.io.commerce.R
import te2.io.commerce.adapter.PoiMenuChooseAdapter
import te2.io.commerce.viewmodel.DiningFragmentViewModel
import te2.io.commerce.viewmodel.StoreViewModel

/**
 * A simple [Fragment] subclass.
 * Use the [ChooseMenuFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChooseMenuFragment :Fragment() {

    /**
     * These are nullable because they are assigned in onActivityCreated; the selection lambda and
     * onStart reach them through safe calls.
     */
    private var storeViewModel :StoreViewModel? = null
    private var diningViewModel :DiningFragmentViewModel? = null
    private var poiChooserAdapter :PoiMenuChooseAdapter? = null

    override fun onCreateView(inflater :LayoutInflater, container :ViewGroup?, savedInstanceState :Bundle?) :View? {
        return inflater.inflate(R.layout.fragment_choose_menu, container, false)
    }

    override fun onActivityCreated(savedInstanceState :Bundle?) {
        super.onActivityCreated(savedInstanceState)

        storeViewModel = ViewModelProviders.of(requireActivity())[StoreViewModel::class.java]
        storeViewModel!!.poiMenuLiveData.observe(viewLifecycleOwner, poiMenuObserver)
        // This pushes an already held list at once; observe also delivers the current value when
        // the owner becomes active, so setData may receive the same list twice.
        if (storeViewModel!!.poiMenuLiveData.value != null) {
            poiMenuObserver.onChanged(storeViewModel!!.poiMenuLiveData.value)
        }
        storeViewModel!!.reportMenuSelectionScreenDisplayed()
        storeViewModel!!.poiMenuSelectedLiveData.observe(viewLifecycleOwner, poiMenuSelectedObserver)

        diningViewModel = ViewModelProviders.of(requireActivity())[DiningFragmentViewModel::class.java]
    }

    override fun onViewCreated(view :View, savedInstanceState :Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.choose_menu_rv).layoutManager = LinearLayoutManager(view.context)
        // The flag passed to onPoiMenuSelected is always true here, and a tap is dropped if the
        // fragment has no activity.
        poiChooserAdapter = PoiMenuChooseAdapter(view.context, { poiMenu ->
            activity?.let { storeViewModel?.onPoiMenuSelected(it, poiMenu, true) }
        }, CommerceModule.isThemePark)
        requireView().findViewById<RecyclerView>(R.id.choose_menu_rv).adapter = poiChooserAdapter
        requireView().findViewById<TextView>(R.id.choose_menu_disclaimer).text = view.context.getString(R.string.choose_a_menu_disclaimer)
    }

    override fun onStart() {
        super.onStart()

        storeViewModel?.poiMenuChooseFragmentOpened()
    }

    private val poiMenuObserver = Observer<List<ApiPoiMenu>> { poiMenuList ->
        if (!poiMenuList.isNullOrEmpty()) {
            poiChooserAdapter?.setData(poiMenuList)
        }
    }

    /**
     * A true outcome moves on through foodAndBevDiningListOrderClicked; false shows an alert whose
     * only button closes it.
     */
    private val poiMenuSelectedObserver = EventObserver<Boolean> {
        if (it) {
            diningViewModel?.foodAndBevDiningListOrderClicked()
        } else {
            AlertDialog.Builder(requireActivity())
                    .setMessage(getString(R.string.message_problem_loading_menu_parks))
                    .setPositiveButton(getString(R.string.dismiss)) { dialog, which -> dialog.dismiss() }
                    .show()
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ChooseMenuFragment.
         */
        @JvmStatic
        fun newInstance() = ChooseMenuFragment()
    }

}
