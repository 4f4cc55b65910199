/*
 * Inflates the weather card's own layout and fills it in one of two ways: from the weather keys
 * stored in the default shared preferences, or with a message when the weather app is missing or
 * nothing is stored. A click opens the weather app when it has a launch intent, otherwise it shows
 * a dialog. Provider callbacks can arrive off the main thread, so they post to the item view
 * before touching any view. Package and network events post their provider work to the task worker
 * named Weather_TaskWorker.
 */
package com.ixlalor.opshelf.quickpage.weather.view

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.app.systemservice.NetworkManager
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.WeatherProvider
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder
import com.ixlalor.opshelf.util.PackageChangeReceiver
import com.ixlalor.opshelf.util.TaskWorkerManager

/**
 * The weather card (type 15). It shows the weather that [WeatherProvider] last stored and
 * updates when the provider reports new weather, when the weather app is installed or removed,
 * and when the device comes online. Without the weather app it offers to get it.
 */
class WeatherViewHolder(v: View, itemAnimator: SpringItemAnimator, adapter: QuickPageAdapter) :
    QuickPageViewHolder(v, itemAnimator, adapter), PackageChangeReceiver.IPackageChange,
    WeatherProvider.IWeatherCallback, NetworkManager.NetworkChangeListener {

    /**
     * Inflated without a parent and handed out through getParent.
     */
    private val mWeatherView: ViewGroup =
        View.inflate(v.context, R.layout.quickpage_weather_card, null) as ViewGroup
    private val mIcon: ImageView = mWeatherView.requireViewById(R.id.weather_card_icon)
    private val mTemperature: TextView = mWeatherView.requireViewById(R.id.weather_card_temperature)
    private val mCity: TextView = mWeatherView.requireViewById(R.id.weather_card_city)
    private val mDescription: TextView = mWeatherView.requireViewById(R.id.weather_card_description)
    private val mRange: TextView = mWeatherView.requireViewById(R.id.weather_card_range)

    init {
        mWeatherView.setOnClickListener {
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity, and either case leads to the dialog.
            val intent = mContext.packageManager.getLaunchIntentForPackage(WEATHER_PACKAGE)
            if (intent == null) {
                // the transparent activity's dialog 6 offers the weather app in the store
                Utilities.showDialog(mContext, 6)
            } else {
                Utilities.startActivitySafely(mContext, intent)
            }
        }
    }

    override fun getParent(): View = mWeatherView

    /** Shows the weather stored by the provider's last query. */
    fun bindViewHolder() {
        // The package check comes first, so a removed app shows the get-app message even while old
        // weather values remain stored.
        if (!Utilities.isPackageInstalled(mContext, WEATHER_PACKAGE)) {
            showMessage(mContext.getString(R.string.weather_card_get_app))
            return
        }
        val sp = PreferenceManager.getDefaultSharedPreferences(mContext)
        // Only weather_code is checked. When it is present, any other missing key falls back to
        // the default already held by the new WeatherData.
        if (!sp.contains("weather_code")) {
            showMessage(mContext.getString(R.string.weather_card_no_data))
            return
        }
        val data = WeatherProvider.WeatherData()
        data.timestamp = sp.getLong("weather_timestamp", data.timestamp)
        data.cityName = sp.getString("weather_city", data.cityName)
        data.weatherCode = sp.getInt("weather_code", data.weatherCode)
        data.weatherName = sp.getString("weather_description", data.weatherName)
        data.temperature = sp.getInt("weather_temp", data.temperature)
        data.temperatureHigh = sp.getInt("weather_temp_high", data.temperatureHigh)
        data.temperatureLow = sp.getInt("weather_temp_low", data.temperatureLow)
        data.temperatureUnit = sp.getString("weather_temp_unit", data.temperatureUnit)
        data.isDay = sp.getBoolean("weather_day", data.isDay)
        showWeather(data)
    }

    private fun showWeather(data: WeatherProvider.WeatherData) {
        // The weather code selects a type, and isDay then picks between its day and night icons.
        val type = WeatherProvider.WEATHER_TYPE.getWeather(data.weatherCode)
        mIcon.setImageResource(if (data.isDay) type.iconId else type.nightIconId)
        mIcon.visibility = View.VISIBLE
        mTemperature.text =
            mContext.getString(R.string.weather_card_temperature, data.temperature, data.temperatureUnit)
        mCity.text = data.cityName
        mDescription.text = data.weatherName
        mRange.text = mContext.getString(
            R.string.weather_card_range, data.temperatureHigh, data.temperatureLow
        )
        // Restores the range that showMessage hides, so switching from a message back to weather
        // shows it again.
        mRange.visibility = View.VISIBLE
    }

    private fun showMessage(message: String) {
        // Resets the icon to the NONE type, clears temperature and city, and shows the message in
        // place of the description.
        mIcon.setImageResource(WeatherProvider.WEATHER_TYPE.NONE.iconId)
        mTemperature.text = ""
        mCity.text = ""
        mDescription.text = message
        mRange.visibility = View.GONE
    }

    /** Called on the weather worker; null when the weather app has no weather. */
    override fun onWeatherUpdated(data: WeatherProvider.WeatherData?) {
        // Posting runs the update on the thread that owns the item view, whichever thread the
        // provider called from.
        itemView.post {
            if (data == null) {
                showMessage(mContext.getString(R.string.weather_card_no_data))
            } else {
                showWeather(data)
            }
        }
    }

    override fun onPackageChanged(packageName: String?, action: String?) {
        Log.d(TAG, "weather app changed: $action")
        // Only an install registers the provider's content observer, on the weather worker. Every
        // change, removal included, rebinds the card on the UI thread.
        if ("android.intent.action.PACKAGE_ADDED" == action) {
            TaskWorkerManager.get().getTaskWorker("Weather_TaskWorker").post {
                WeatherProvider.getInstance(mContext.applicationContext)
                    .registerContentObserver(mContext.contentResolver)
            }
        }
        itemView.post { bindViewHolder() }
    }

    override fun onNetworkChanged(connected: Boolean) {
        // A lost connection does nothing. On reconnect, the provider queries the weather again on
        // the worker thread.
        if (connected) {
            TaskWorkerManager.get().getTaskWorker("Weather_TaskWorker").post {
                WeatherProvider.getInstance(mContext.applicationContext).queryWeatherInformation()
            }
        }
    }

    companion object {
        private const val TAG = "WeatherViewHolder"
        private const val WEATHER_PACKAGE = "net.ixlalor.weather"
    }
}
