/*
 * Shows the store as a RecyclerView grid. Position 0 is always the header, the last position is
 * always the footer, and every position in between maps to a theme in the data list. Pages of
 * themes are appended with addDataList. Each theme row shows its name, and a tap on it goes to
 * DownloadAppManager with a fixed campaign. getDecoration supplies the spacing that only theme
 * rows get.
 */
package com.renrafen.keyboardlib.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.keyboardlib.R;
import com.renrafen.keyboardlib.bean.ThemeStoreItem;
import com.renrafen.lib.gpmanager.DownloadAppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The store grid: the header, one item a theme, then the footer. Tapping a theme opens its store
 * page.
 */
public class SkinStoreRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Sent as the utm_campaign of every theme's store link.
     */
    private static final String DOWNLOAD_THEME_CAMPAIGN = "skin_store";
    /**
     * Both views are inflated once in the constructor and reused for their single holder, so
     * callers can find views inside them whether or not the list has laid them out.
     */
    public final View headerView;
    public final View footerView;
    private final Context mContext;
    /**
     * Adapter position p holds mDataList.get(p - 1), because the header takes position 0.
     */
    private final List<ThemeStoreItem> mDataList = new ArrayList<>();

    public SkinStoreRvAdapter(Context context) {
        mContext = context;
        // These are inflated with no parent, so the RecyclerView sets their layout params when it
        // attaches them.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_store_header, null);
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_store_footer, null);
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    public boolean isFooter(int position) {
        // getItemCount is always the data size plus 2. With no themes loaded, the header is at 0
        // and the footer is at 1.
        return position == getItemCount() - 1;
    }

    public void addDataList(List<ThemeStoreItem> list) {
        // The insertion starts one past the current data size because of the header. For example,
        // with 3 themes loaded, adding 5 inserts at positions 4 to 8 and pushes the footer to 9.
        int start = mDataList.size() + 1;
        mDataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Spaces the themes apart; the header and footer keep the full width.
     */
    public RecyclerView.ItemDecoration getDecoration() {
        // 4dp converted to pixels. At a density of 2 this gives 8px on every side, so two
        // neighbouring themes end up 16px apart.
        final int space = (int) (4 * mContext.getResources().getDisplayMetrics().density);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The header and footer keep zero offsets, so they span the full width with no
                // margin.
                if (!isHeader(position) && !isFooter(position)) {
                    outRect.set(space, space, space, space);
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : isFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only theme rows inflate a new view. The header and footer types always return the same
        // single views.
        View view = viewType == TYPE_HEADER ? headerView : viewType == TYPE_FOOTER ? footerView
                : LayoutInflater.from(mContext).inflate(R.layout.layout_store_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header and footer need no binding because their content is set up elsewhere.
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        // Example: position 1 binds the first theme at index 0.
        final ThemeStoreItem item = mDataList.get(position - 1);
        ((TextView) holder.itemView.findViewById(R.id.tv_theme_name)).setText(item.name);
        // The listener is replaced on every bind, so a recycled row always opens the theme it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadAppManager.getInstance().downloadApp(mContext, item.realPkgName, DOWNLOAD_THEME_CAMPAIGN);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + 2;
    }
}
