// Stand-in for the ad library's list wrapper (not rebuilt): lists the wrapped adapter's rows and puts an
// AdView slot after the first firstAdIndex rows and after every noOfDataBetweenAds rows, at most limitOfAds.
package com.clockbyte.admobadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdmobRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int AD_TYPE = Integer.MAX_VALUE;

    Context context;
    RecyclerView.Adapter adapter;
    int limitOfAds, noOfDataBetweenAds, firstAdIndex;

    /**
     * The ad unit id is ignored here, whereas the library's wrapper uses it for the ad views it
     * creates.
     */
    public AdmobRecyclerAdapterWrapper(Context context, String admobReleaseUnitId) {
        this.context = context;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    public void requestUpdateAd() {
        notifyDataSetChanged();
    }

    int adCount() {
        int rows = adapter.getItemCount();
        return rows < firstAdIndex ? 0 : Math.min(limitOfAds, 1 + (rows - firstAdIndex) / noOfDataBetweenAds);
    }

    /** ad slots that stand before the given position */
    int adsBefore(int position) {
        return position <= firstAdIndex ? 0 : Math.min(adCount(), (position - firstAdIndex - 1) / (noOfDataBetweenAds + 1) + 1);
    }

    boolean isAd(int position) {
        int offset = position - firstAdIndex;
        return offset >= 0 && offset % (noOfDataBetweenAds + 1) == 0 && offset / (noOfDataBetweenAds + 1) < adCount();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + adCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? AD_TYPE : adapter.getItemViewType(position - adsBefore(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != AD_TYPE) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        return new RecyclerView.ViewHolder(new AdView(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isAd(position)) {
            ((AdView) holder.itemView).loadAd(new AdRequest.Builder().build());
        } else {
            adapter.onBindViewHolder(holder, position - adsBefore(position));
        }
    }
}
