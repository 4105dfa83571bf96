/*
 * Runs a stopwatch with start, pause, lap and reset buttons, and shows the running total and a
 * list of lap times. A Runnable on the Handler recomputes the total from the uptime clock and
 * redraws it. Start posts that Runnable, while pause, zerar and onDestroyView remove it. Each
 * pause or restart adds the current run into a buffer, and the total is that buffer plus the
 * current run. Laps read the total from the most recent refresh.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.extensions.requireView
import br.com.cylazo.adapters.LapCronometroAdapter

import java.util.ArrayList
import java.util.Locale

class CronometroFragment : Fragment() {


    /**
     * Uptime clock reading at the last start press, from which the current run is measured.
     */
    private var startTime: Long = 0
    /**
     * Length of the current run as of the last refresh, set to zero once it is added to the
     * buffer.
     */
    private var timeInMilliseconds: Long = 0
    /**
     * Sum of all earlier runs, so time spent paused is never counted.
     */
    private var timeSwapBuff: Long = 0
    private var updatedTime: Long = 0
    /**
     * Total at the previous lap, so each lap shows its own length.
     */
    private var lastTime: Long = 0
    /**
     * Bound to the Looper of the thread that creates the fragment, so the posted Runnable runs
     * there and can update views.
     */
    private var customHandler: Handler = Handler()
    private var laps: ArrayList<String> = ArrayList()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.content_cronometro, container, false)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<AppCompatButton>(R.id.cronometroStartButton).setOnClickListener(start)
        requireView().findViewById<AppCompatButton>(R.id.cronometroPausarButton).setOnClickListener(pause)
        requireView().findViewById<AppCompatButton>(R.id.cronometroLapButton).setOnClickListener(lap)
        requireView().findViewById<AppCompatButton>(R.id.cronometroZerarButton).setOnClickListener(zerar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The display is gone: stop refreshing it
        customHandler.removeCallbacks(updateTimerThread)
    }

    // Reposts itself to keep the displayed time updated
    private val updateTimerThread = object : Runnable {
        override fun run() {
            // Example: started at uptime 10000 with 5000 already banked, a refresh at 12500 gives
            // a run of 2500 and a total of 7500.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime
            updatedTime = timeSwapBuff + timeInMilliseconds
            requireView().findViewById<TextView>(R.id.cronometroTimerValue).text = getTimer(updatedTime)
            // A delay of 0 reposts at once, so the display refreshes as often as the main thread
            // allows until pause, zerar or the view's end removes the callback.
            customHandler.postDelayed(this, 0)
        }
    }

    private val start = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // A press while running first banks the current run, and only one loop is posted.
            timeSwapBuff += timeInMilliseconds
            timeInMilliseconds = 0L
            startTime = SystemClock.uptimeMillis()
            customHandler.removeCallbacks(updateTimerThread)
            customHandler.postDelayed(updateTimerThread, 0)
        }
    }

    private val pause = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // timeInMilliseconds holds the value from the last refresh, so the buffer gains the
            // run time up to that refresh, once: a second pause adds nothing.
            timeSwapBuff += timeInMilliseconds
            timeInMilliseconds = 0L
            customHandler.removeCallbacks(updateTimerThread)
        }
    }

    private val lap = object : View.OnClickListener {
        override fun onClick(v: View?) {
            var lapTime = ""
            if (laps.size > 0) {
                // Later laps are the gap since the previous lap. Totals of 65000 and 90000 ms give
                // 00:01:05 and then 00:00:25.
                lapTime = getTimer(updatedTime - lastTime).toString()
            } else {
                lapTime = getTimer(updatedTime).toString()
            }

            // After zerar the list is empty, so the first new lap uses the total alone and the old
            // lastTime is never read.
            lastTime = updatedTime
            laps.add(lapTime)
            setListLaps()
        }
    }

    private val zerar = object : View.OnClickListener {
        override fun onClick(v: View?) {
            timeInMilliseconds = 0L
            timeSwapBuff = 0L
            updatedTime = 0L
            startTime = 0L
            requireView().findViewById<TextView>(R.id.cronometroTimerValue).text = "00:00:00"
            customHandler.removeCallbacks(updateTimerThread)
            laps.clear()
            setListLaps()
        }
    }

    private fun setListLaps() {
        requireView().findViewById<RecyclerView>(R.id.cronometroListLap).setHasFixedSize(true)
        val layoutObject = LinearLayoutManager(context)
        // The reversed layout puts the last lap at the top end, and the scroll below brings that
        // newest entry into view.
        layoutObject.reverseLayout = true
        requireView().findViewById<RecyclerView>(R.id.cronometroListLap).layoutManager = layoutObject
        // A new adapter over the same list is set on every call, so the whole list is redrawn
        // after each lap or reset.
        val adapter = LapCronometroAdapter(laps)
        requireView().findViewById<RecyclerView>(R.id.cronometroListLap).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.cronometroListLap).scrollToPosition(laps.size - 1)
    }

    // Formats a duration in milliseconds as HH:MM:SS
    private fun getTimer(dTime: Long): SpannableString {
        // Example: 3725000 ms is 3725 seconds, which gives 1 hour, 62 % 60 = 2 minutes and 5
        // seconds, shown as "01:02:05". Hours do not wrap, so 100 or more show three digits.
        val seconds = (dTime / 1000).toInt()

        val hr = (seconds / 3600)
        val mins = (seconds / 60) % 60
        val secs = (seconds % 60)

        val result = String.format(Locale.getDefault(), "%02d", hr) + ":" + String.format(Locale.getDefault(), "%02d", mins) + ":" + String.format(Locale.getDefault(), "%02d", secs)

        return SpannableString(result)
    }
}
