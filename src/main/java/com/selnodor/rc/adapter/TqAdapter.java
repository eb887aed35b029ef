/*
 * A generic single-layout list adapter: subclasses implement bindView, and getView inflates or
 * reuses a row and passes its ViewHolder and data item to it. The adapter keeps the list it was
 * given rather than a copy, so the caller's changes to that list appear after
 * notifyDataSetChanged. ViewHolder is stored as the row view's tag and caches child views by id;
 * its setters return the holder for chaining and do nothing when the id is missing or the view is
 * of another type.
 */
package com.selnodor.rc.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnodor.rc.utils.ShowImageUtil;

import java.util.ArrayList;

/**
 * 通用的单布局适配器(数据列表保持同一引用)
 */
public abstract class TqAdapter<T> extends BaseAdapter {

    private ArrayList<T> mData;
    private int mLayoutRes;

    public TqAdapter(ArrayList<T> data, int layoutRes) {
        this.mData = data;
        this.mLayoutRes = layoutRes;
    }

    public abstract void bindView(ViewHolder holder, T obj);

    /**
     * Removes the first equal element; listeners are notified even if nothing was removed or mData
     * is null.
     */
    public void remove(T obj) {
        if (mData != null) {
            mData.remove(obj);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated without attaching to parent, which is passed only for layout params. A
        // recycled row already carries its holder as tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bindView runs on every call, new or recycled, so it must set every field it uses, or a
        // reused row keeps the old item's values.
        bindView(holder, mData.get(position));
        return convertView;
    }

    public static class ViewHolder {
        /**
         * Keyed by view id, with one entry per id asked for on this row.
         */
        private final SparseArray<View> mViews = new SparseArray<>();
        private final View item;

        public ViewHolder(View item) {
            this.item = item;
        }

        public View getItemView() {
            return item;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // A cached null reads as a miss, so an id absent from the row is searched again on
            // each call.
            View view = mViews.get(id);
            if (view == null) {
                view = item.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            View view = getView(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        public ViewHolder setTextColor(int id, int color) {
            View view = getView(id);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
            return this;
        }

        public ViewHolder setTextSize(int id, int sp) {
            View view = getView(id);
            // The size is taken in sp.
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
            return this;
        }

        public ViewHolder setVisibility(int id, int visible) {
            View view = getView(id);
            if (view != null) {
                view.setVisibility(visible);
            }
            return this;
        }

        public ViewHolder setImageResource(int id, int drawableRes) {
            View view = getView(id);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(drawableRes);
            }
            return this;
        }

        public ViewHolder setImageUrl(int id, String url) {
            View view = getView(id);
            if (view instanceof ImageView) {
                ShowImageUtil.displaydDfault((ImageView) view, url);
            }
            return this;
        }

        public ViewHolder setRoundImageUrl(int id, String url) {
            View view = getView(id);
            if (view instanceof ImageView) {
                ShowImageUtil.displayRoundness((ImageView) view, url);
            }
            return this;
        }

        /**
         * 设置TextView右侧图标,0为清除
         */
        public ViewHolder setRightDrawable(int id, int drawableRes) {
            View view = getView(id);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Drawable[] ds = tv.getCompoundDrawables();
                // Bounds are set by hand because setCompoundDrawables draws nothing without them;
                // the other three drawables are kept.
                Drawable right = drawableRes == 0 ? null : ContextCompat.getDrawable(tv.getContext(), drawableRes);
                if (right != null) {
                    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
                }
                tv.setCompoundDrawables(ds[0], ds[1], right, ds[3]);
            }
            return this;
        }

        public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
            View view = getView(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
            return this;
        }

        /**
         * 分组标题行的背景
         */
        public ViewHolder setBg() {
            // Colors the whole row, not a child view.
            item.setBackgroundColor(0xfff3f3f3);
            return this;
        }
    }
}
