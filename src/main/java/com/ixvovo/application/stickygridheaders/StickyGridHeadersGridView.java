/*
 * Wraps a grouped adapter in HeadersWrapper, which maps the caller's items to grid cells: for each
 * group, a header row as wide as the column count, then item rows padded with empty cells.
 * HeaderCell lets the header in the first cell of that row measure and draw across the full width.
 * setNumColumns and data changes rebuild this mapping. dispatchDraw paints a separately held
 * header view over the top edge for the group whose header row has scrolled away. The click
 * wrapper turns cell positions back into item positions.
 */
package com.ixvovo.application.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose items are grouped under headers. Given a StickyGridHeadersSimpleAdapter (items
 * with the same header id in a row form a group) or a StickyGridHeadersBaseAdapter (groups given
 * by count), it shows every group as a full-width header row followed by the group's items, the
 * last row of a group filled up with empty cells. The header of the group at the top stays pinned
 * to the top edge until the next header pushes it away. Item clicks report the position in the
 * caller's adapter, not the grid cell. Any other adapter is shown as a plain grid.
 */
public class StickyGridHeadersGridView extends GridView {

    /**
     * Non-null only while a grouped adapter is set; every grouped-mode path checks it first.
     */
    private HeadersWrapper mWrapper;
    /** Columns asked for with setNumColumns; set from the GridView constructor too. */
    private int mRequestedNumColumns;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * The pinned header is a view of its own and is never a child of the grid. mStickyHeaderGroup
     * is the group it was built for, or -1 when there is none.
     */
    private View mStickyHeader;
    private int mStickyHeaderGroup = -1;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Header rows draw across the whole width out of their first cell.
        setClipChildren(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its adapter, so later changes there cannot rebuild a
        // grid it no longer feeds. The pinned header belonged to the old adapter, so it is dropped
        // too.
        if (mWrapper != null) {
            mWrapper.detach();
            mWrapper = null;
        }
        mStickyHeader = null;
        mStickyHeaderGroup = -1;
        if (adapter instanceof StickyGridHeadersSimpleAdapter || adapter instanceof StickyGridHeadersBaseAdapter) {
            mWrapper = new HeadersWrapper(adapter);
            super.setAdapter(mWrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mRequestedNumColumns = numColumns;
        // The cell map depends on the column count, so a new count rebuilds the map and tells the
        // grid to lay it out again.
        if (mWrapper != null) {
            mWrapper.rebuild();
            mWrapper.notifyDataSetChanged();
        }
    }

    /**
     * A count set through setNumColumns wins. With auto-fit (a negative value) or no request, it
     * falls back to the grid's current count, never below 1, so rebuild never divides by zero.
     */
    private int getColumns() {
        if (mRequestedNumColumns > 0) {
            return mRequestedNumColumns;
        }
        return Math.max(1, getNumColumns());
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        // Header and filler cells map to -1 and are dropped. The id passed on comes from the
        // caller's adapter. parent is still this grid, whose adapter is the wrapper indexed by
        // cell, so a listener should read the item from its own adapter at the position it
        // receives.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mWrapper == null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                    return;
                }
                int itemPosition = mWrapper.getItemPosition(position);
                if (itemPosition >= 0) {
                    mOnItemClickListener.onItemClick(parent, view, itemPosition,
                            mWrapper.mDelegate.getItemId(itemPosition));
                }
            }
        });
    }

    /**
     * The width a header row may use inside the horizontal padding. It is 0 or less before the
     * first layout.
     */
    private int getHeaderWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the pinned header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (mWrapper == null || getChildCount() == 0 || mWrapper.getGroupCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Guards against a first visible position left over from before a data change that shrank
        // the cell count.
        if (first >= mWrapper.getCount()) {
            return;
        }
        int group = mWrapper.getGroup(first);
        View firstChild = getChildAt(0);
        // The group's own header row is fully in view: nothing to pin.
        if (mWrapper.isHeaderRow(first) && firstChild.getTop() >= getPaddingTop()) {
            return;
        }
        int width = getHeaderWidth();
        if (width <= 0) {
            return;
        }
        // The header view is rebuilt only when the group or the width changes (for example after
        // rotation); otherwise the same view is reused frame after frame. Passing the old view as
        // convertView lets the adapter recycle it. It is measured at the exact width and an
        // unbounded height and laid out at the origin; the canvas translation below places it.
        if (mStickyHeader == null || mStickyHeaderGroup != group || mStickyHeader.getMeasuredWidth() != width) {
            mStickyHeader = mWrapper.getHeaderView(group, mStickyHeader, this);
            mStickyHeaderGroup = group;
            mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mStickyHeader.layout(0, 0, mStickyHeader.getMeasuredWidth(), mStickyHeader.getMeasuredHeight());
        }
        int headerHeight = mStickyHeader.getMeasuredHeight();
        int top = getPaddingTop();
        // The loop steps one row at a time. GridView starts its visible children at a row start,
        // and every group fills whole rows, so each index i is the first cell of a row. Example: a
        // header 40 px tall, padding 0, and the next header row's top at 25 give top = -15, so the
        // pinned header is drawn 15 px above the edge and cut by the clip.
        int columns = getColumns();
        // The next group's header row pushes the pinned header up.
        for (int i = 0; i < getChildCount(); i += columns) {
            int position = first + i;
            if (mWrapper.isHeaderRow(position) && mWrapper.getGroup(position) > group) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < top + headerHeight) {
                    top = nextTop - headerHeight;
                }
                break;
            }
        }
        canvas.save();
        // The clip keeps the pinned header inside the padded area even after it has been pushed
        // upward.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * First cell of a header row. It is measured one column wide, so the grid keeps its columns,
     * but lays its header out over the full width of the grid.
     */
    private class HeaderCell extends FrameLayout {

        /**
         * Clipping is off so the header child, which is wider than the cell, can draw past the
         * cell's right edge. The grid turns clipping off for the same reason.
         */
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An empty cell takes no height. Otherwise the header is measured at the full grid
            // width, or at the cell width before the grid has one. The cell still reports a width
            // of one column, so GridView's column math is unchanged, and the row takes the
            // header's height.
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (child == null) {
                setMeasuredDimension(cellWidth, 0);
                return;
            }
            int fullWidth = getHeaderWidth();
            if (fullWidth <= 0) {
                fullWidth = cellWidth;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed layout height is kept exactly. Wrap, match or missing params measure with an
            // unbounded height.
            int childHeightSpec = params != null && params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.EXACTLY), childHeightSpec);
            setMeasuredDimension(cellWidth, child.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // The child is laid out from the cell's left edge at its full measured width; this
                // is what makes it overflow into the rest of the row.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    /**
     * Lays the caller's items out in grid cells: per group one header row (header cell plus empty
     * cells) and then the items, padded to whole rows with empty cells.
     */
    private class HeadersWrapper extends BaseAdapter {
        /**
         * Cell kinds by offset within a group: 0 is the header; 1 to columns-1 pad the header row;
         * then come the item cells; then empty cells finish the last row.
         */
        private static final int CELL_HEADER = 0;
        private static final int CELL_HEADER_FILLER = 1;
        private static final int CELL_ITEM = 2;
        private static final int CELL_ITEM_FILLER = 3;

        private final ListAdapter mDelegate;
        /** first item position of each group */
        private final List<Integer> mGroupStart = new ArrayList<>();
        /** number of items of each group */
        private final List<Integer> mGroupSize = new ArrayList<>();
        /** first grid cell (the header cell) of each group */
        private final List<Integer> mGroupCell = new ArrayList<>();
        /**
         * The column count the map was built with, taken at rebuild time; all cell arithmetic uses
         * this value, not the grid's live count.
         */
        private int mCellCount = 0;
        private int mColumns = 1;

        /**
         * A change in the caller's adapter rebuilds the map and drops the pinned header, which
         * could still show old data, before the grid itself is told.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
                mStickyHeader = null;
                mStickyHeaderGroup = -1;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                mStickyHeader = null;
                mStickyHeaderGroup = -1;
                notifyDataSetInvalidated();
            }
        };

        HeadersWrapper(ListAdapter delegate) {
            mDelegate = delegate;
            mDelegate.registerDataSetObserver(mObserver);
            rebuild();
        }

        /**
         * Must run whenever this wrapper is replaced; otherwise the caller's adapter keeps a
         * reference to the observer and goes on rebuilding it.
         */
        void detach() {
            mDelegate.unregisterDataSetObserver(mObserver);
        }

        void rebuild() {
            mColumns = getColumns();
            mGroupStart.clear();
            mGroupSize.clear();
            mGroupCell.clear();
            int itemCount = mDelegate.getCount();
            // Groups come from the header counts, in order. Item positions assume these counts add
            // up, in that order, to the caller's items. A header with a count of 0 still gets its
            // header row.
            if (mDelegate instanceof StickyGridHeadersBaseAdapter) {
                StickyGridHeadersBaseAdapter baseAdapter = (StickyGridHeadersBaseAdapter) mDelegate;
                int start = 0;
                for (int header = 0; header < baseAdapter.getNumHeaders(); header++) {
                    int size = baseAdapter.getCountForHeader(header);
                    mGroupStart.add(start);
                    mGroupSize.add(size);
                    start += size;
                }
            } else {
                // A group is a run of adjacent items that share the header id of the run's first
                // item. Example: ids A, A, B, A give three groups, of sizes 2, 1 and 1.
                StickyGridHeadersSimpleAdapter simpleAdapter = (StickyGridHeadersSimpleAdapter) mDelegate;
                for (int position = 0; position < itemCount; position++) {
                    int last = mGroupSize.size() - 1;
                    if (last >= 0 && simpleAdapter.getHeaderId(position)
                            == simpleAdapter.getHeaderId(mGroupStart.get(last))) {
                        mGroupSize.set(last, mGroupSize.get(last) + 1);
                    } else {
                        mGroupStart.add(position);
                        mGroupSize.add(1);
                    }
                }
            }
            // Each group takes one header row plus its items rounded up to whole rows. Example
            // with 3 columns and groups of 5 and 2: group 0 covers cells 0 to 8 (header row 0 to
            // 2, items 3 to 7, filler 8). Group 1 starts at 9 (header row 9 to 11, items 12 and
            // 13, filler 14), for 15 cells in all. Every group takes at least one row, so
            // mGroupCell strictly increases.
            int cell = 0;
            for (int group = 0; group < mGroupSize.size(); group++) {
                mGroupCell.add(cell);
                int rows = (mGroupSize.get(group) + mColumns - 1) / mColumns;
                cell += mColumns + rows * mColumns;
            }
            mCellCount = cell;
        }

        int getGroupCount() {
            return mGroupSize.size();
        }

        /** Group the grid cell belongs to. */
        int getGroup(int cell) {
            // Binary search for the last group whose first cell is at or before the given cell.
            // The midpoint rounds up, so low = mid always makes progress. With mGroupCell [0, 9],
            // cell 10 gives group 1. With no groups it returns 0, so callers check the group count
            // or the cell range first.
            int low = 0;
            int high = mGroupCell.size() - 1;
            while (low < high) {
                int mid = (low + high + 1) / 2;
                if (mGroupCell.get(mid) <= cell) {
                    low = mid;
                } else {
                    high = mid - 1;
                }
            }
            return low;
        }

        private int getCellType(int cell) {
            int group = getGroup(cell);
            int offset = cell - mGroupCell.get(group);
            if (offset == 0) {
                return CELL_HEADER;
            }
            if (offset < mColumns) {
                return CELL_HEADER_FILLER;
            }
            // Example from the 3-column layout above: cell 8 has offset 8, and 8 - 3 = 5 is not
            // below the group size of 5, so it is a filler.
            return offset - mColumns < mGroupSize.get(group) ? CELL_ITEM : CELL_ITEM_FILLER;
        }

        boolean isHeaderRow(int cell) {
            int type = getCellType(cell);
            return type == CELL_HEADER || type == CELL_HEADER_FILLER;
        }

        /** Position in the caller's adapter, or -1 for header and empty cells. */
        int getItemPosition(int cell) {
            // The range is checked first, so getGroup is never reached when there are no groups.
            // Example: cell 13 lies in group 1 (items start at 5, first cell 9); with 3 columns
            // this gives 5 + 13 - 9 - 3 = 6.
            if (cell < 0 || cell >= mCellCount || getCellType(cell) != CELL_ITEM) {
                return -1;
            }
            int group = getGroup(cell);
            return mGroupStart.get(group) + cell - mGroupCell.get(group) - mColumns;
        }

        View getHeaderView(int group, View convertView, ViewGroup parent) {
            if (mDelegate instanceof StickyGridHeadersBaseAdapter) {
                return ((StickyGridHeadersBaseAdapter) mDelegate).getHeaderView(group, convertView, parent);
            }
            return ((StickyGridHeadersSimpleAdapter) mDelegate).getHeaderView(mGroupStart.get(group), convertView, parent);
        }

        @Override
        public int getCount() {
            return mCellCount;
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = getItemPosition(position);
            return itemPosition >= 0 ? mDelegate.getItem(itemPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = getItemPosition(position);
            return itemPosition >= 0 ? mDelegate.getItemId(itemPosition) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler cells are disabled, and returning false makes the grid ask
            // isEnabled for each cell.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemPosition = getItemPosition(position);
            return itemPosition >= 0 && mDelegate.isEnabled(itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            // The caller's view types keep their numbers. The two extra types are header cells and
            // empty cells, so a recycled view only comes back to a cell of its own kind.
            return mDelegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch (getCellType(position)) {
                case CELL_HEADER:
                    return mDelegate.getViewTypeCount();
                case CELL_ITEM:
                    return mDelegate.getItemViewType(getItemPosition(position));
                default:
                    // Header-row fillers and item fillers share the last type.
                    return mDelegate.getViewTypeCount() + 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getCellType(position)) {
                case CELL_HEADER: {
                    // The header inside a recycled HeaderCell is offered back as convertView. It
                    // is swapped out only when the adapter returns a different view.
                    HeaderCell cell = convertView instanceof HeaderCell
                            ? (HeaderCell) convertView : new HeaderCell(getContext());
                    View oldHeader = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                    View header = getHeaderView(getGroup(position), oldHeader, cell);
                    if (header != oldHeader) {
                        cell.removeAllViews();
                        cell.addView(header);
                    }
                    return cell;
                }
                case CELL_ITEM:
                    return mDelegate.getView(getItemPosition(position), convertView, parent);
                default: {
                    // An empty cell has zero height and full cell width; its row's height comes
                    // from the other cells in that row.
                    View filler = convertView != null ? convertView : new View(getContext());
                    filler.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                    return filler;
                }
            }
        }
    }
}
