/*
 * Shows the workout for a chosen day in a WebView, with a date label, previous-day and next-day
 * buttons, and a date picker. CALENDAR holds the selected day. Every change to it calls
 * setDateText to refresh the label, then loadTreino to load the URL built from that day.
 * onViewCreated wires the date controls first, then configures the WebView and its progress bar,
 * then loads the first page. CALENDAR is a field and not view state, so the chosen day survives
 * the view being recreated for the same fragment instance.
 */
package br.com.cylazo.controllers.MeusTreinos

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import br.com.cylazo.R
import br.com.cylazo.extensions.requireView
import br.com.cylazo.services.ConstantesService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TreinosFragment : Fragment() {
    /**
     * This is set to the current date and time when the fragment is constructed. Only the year,
     * month and day fields are read or changed afterward.
     */
    private val CALENDAR = Calendar.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_treinos, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dateListeners()

        // The WebView is looked up by id for each setting. All of these settings go to the same
        // view before the first loadUrl.
        requireView().findViewById<WebView>(R.id.treinoWebView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.treinoWebView).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.treinoWebView).settings.setSupportMultipleWindows(true)
        requireView().findViewById<WebView>(R.id.treinoWebView).settings.loadsImagesAutomatically = true
        requireView().findViewById<WebView>(R.id.treinoWebView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.treinoWebView).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.treinoWebView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress reported after the fragment's view is gone has no bar to update.
                if (this@TreinosFragment.view?.findViewById<ProgressBar>(R.id.treinoProgressBar) != null) {
                    requireView().findViewById<ProgressBar>(R.id.treinoProgressBar).progress = newProgress
                    // The bar hides only at exactly 100. Any later report below 100 makes it
                    // visible again, so a new page load can show it anew.
                    if (newProgress == 100)
                        requireView().findViewById<ProgressBar>(R.id.treinoProgressBar).visibility = View.GONE
                    else
                        requireView().findViewById<ProgressBar>(R.id.treinoProgressBar).visibility = View.VISIBLE
                }
            }
        }

        loadTreino()
    }

    private fun loadTreino() {
        // getDia and getMes give zero-padded text, so day 5 becomes "05". Calendar.MONTH index 2
        // becomes "03" because the "MM" pattern is one-based.
        val url = ConstantesService.instance.getTreinoDiaUrlWebView(getDia(), getMes(), getAno())
        Log.d("IronDebug", url)
        requireView().findViewById<WebView>(R.id.treinoWebView).loadUrl(url)
    }

    private fun dateListeners() {
        // The label is filled before any listener is attached, so the initial day shows before the
        // first click.
        setDateText()

        val datePickerDialogListener = object: DatePickerDialog.OnDateSetListener {
            // DatePicker reports a zero-based month, the same as Calendar.MONTH, so the value is
            // stored without adjustment.
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                CALENDAR.set(Calendar.YEAR, year)
                CALENDAR.set(Calendar.MONTH, month)
                CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                setDateText()
                loadTreino()
            }
        }

        requireView().findViewById<TextView>(R.id.dataTreino).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens on the currently selected day, not on today.
                val datePickerDialog = DatePickerDialog(
                        activity!!,
                        datePickerDialogListener,
                        CALENDAR.get(Calendar.YEAR),
                        CALENDAR.get(Calendar.MONTH),
                        CALENDAR.get(Calendar.DAY_OF_MONTH)
                )
                // The dialog is skipped if the host activity is finishing, because its window is
                // being torn down.
                if (!activity!!.isFinishing) {
                    datePickerDialog.show()
                }
            }
        })

        requireView().findViewById<ImageButton>(R.id.dataAnterior).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Calendar.add rolls over month and year boundaries. Stepping back from the 1st
                // lands on the last day of the previous month, and stepping forward from the last
                // day lands on the 1st.
                CALENDAR.add(Calendar.DAY_OF_MONTH, -1)
                setDateText()
                loadTreino()
            }
        })

        requireView().findViewById<ImageButton>(R.id.dataProxima).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CALENDAR.add(Calendar.DAY_OF_MONTH, 1)
                setDateText()
                loadTreino()
            }
        })
    }

    private fun setDateText() {
        // The pattern uses dots as separators that are then replaced. Day 07 thus reads "07 de
        // <full month name> de <year>", with the month name taken from the default locale.
        val dataFormatada = SimpleDateFormat("dd.MMMM.yyyy", Locale.getDefault()).format(CALENDAR.time)
        requireView().findViewById<TextView>(R.id.dataTreino).text = dataFormatada.replace(".", " de ")
    }

    /**
     * Each getter formats CALENDAR afresh, so the URL always matches the latest date change.
     */
    private fun getDia() : String {
        return SimpleDateFormat("dd", Locale.getDefault()).format(CALENDAR.time)
    }

    private fun getMes() : String {
        return SimpleDateFormat("MM", Locale.getDefault()).format(CALENDAR.time)
    }

    private fun getAno() : String {
        return SimpleDateFormat("yyyy", Locale.getDefault()).format(CALENDAR.time)
    }

}
