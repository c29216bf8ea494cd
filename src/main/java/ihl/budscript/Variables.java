/*
 * Application subclass holding process-wide counters that activities read and update through
 * getters and setters; the values live only in memory and reset when the process restarts.
 */
package ihl.budscript;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Variables extends Application{

	private InterstitialAd interstitial;
	private Integer clickCount;
	private Integer listPosition;
	private Integer adShown;
	private Integer adInterval;

	/**
	 * Runs before any activity is created, so the Integer fields are non-null when MainActivity or
	 * Start reads them; the interval of 2 drives MainActivity's ad threshold.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		adShown=0;
		listPosition=0;
		clickCount = 0;
		adInterval=2;
	}

	public InterstitialAd getInterstitial() {

		return interstitial;
	}
	/**
	 * Builds a new interstitial with the app's ad unit ID and a request-agent tag, and starts
	 * loading it.
	 */
	public void setInterstitial(InterstitialAd interstitialAd) {

		AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();


		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

		interstitial.loadAd(adRequest);

	}

	public Integer getClickCount() {
		return clickCount;
	}
	public void setClickCount(Integer dataClickCount) {
		this.clickCount = dataClickCount;
	}

	public Integer getListPosition() {
		return listPosition;
	}
	public void setListPosition(Integer detailPosition) {
		this.listPosition = detailPosition;
	}

	public Integer getAdShown() {
		return adShown;
	}
	public void setAdShown(Integer dataAdShown) {
		this.adShown = dataAdShown;
	}

	public Integer getAdInterval() {
		return adInterval;
	}
	public void setAdInterval(Integer dataAdInterval) {
		this.adInterval = dataAdInterval;
	}

}
