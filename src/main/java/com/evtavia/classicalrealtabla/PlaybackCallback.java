package com.evtavia.classicalrealtabla;

import android.content.Intent;

import appstate.SharedState;

/**
 * All callbacks except onAdRequested hide the loader.
 */
class PlaybackCallback implements InterstitialHelper.InterstitialCallback {
    final PlayClickListener listener;

    PlaybackCallback(PlayClickListener playClickListener) {
        listener = playClickListener;

    }


    @Override
    public void onAdRequested() {
        SharedState.showLoader(listener.adapter.fragment.getActivity());
    }


    @Override
    public void onAdLoaded() {
        SharedState.hideLoader();
    }


    @Override
    public void onAdClosed() {
        // The loader is hidden before the play activity is opened, so the two do not overlap.
        SharedState.hideLoader();

        try {
            listener.adapter.fragment.playIntent = new Intent(listener.adapter.fragment.getActivity(), listener.adapter.fragment.playerActivity);
            listener.adapter.fragment.startActivity(listener.adapter.fragment.playIntent);
        } catch (IllegalAccessError | OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAdFailed() {
        SharedState.hideLoader();
    }


}
