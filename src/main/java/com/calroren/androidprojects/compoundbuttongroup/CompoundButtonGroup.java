/*
 * Builds a vertical LinearLayout of labelled radio or check buttons from entry values and labels,
 * placing numCols buttons in each horizontal row. Entries come from the XML attributes or from
 * setEntries, but rows are rebuilt only when reDraw runs, which the constructor does for XML
 * entries. Each button sends its clicks to onRowClicked, which unchecks the other buttons in RADIO
 * mode and passes the position, value and checked state to the one listener. The buttons list
 * matches the built rows by position, and both setCheckedPosition and the radio unchecking walk
 * it.
 */
package com.calroren.androidprojects.compoundbuttongroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A group of full-width rows, each a radio button or a check box with its label, laid out in
 * numCols columns. Each entry has a value and a label; the listener is told the value. In RADIO
 * mode one row at most is checked.
 */
public class CompoundButtonGroup extends LinearLayout {
    public enum LabelPosition { BEFORE, AFTER }

    public enum ButtonType { RADIO, CHECK_BOX }

    public interface OnButtonSelectedListener {
        void onButtonSelected(int position, String value, boolean isChecked);
    }

    private final List<String> values = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<FullWidthCompoundButton> buttons = new ArrayList<>();
    private ButtonType compoundType = ButtonType.CHECK_BOX;
    private LabelPosition labelOrder = LabelPosition.BEFORE;
    private int numCols = 1;
    private OnButtonSelectedListener listener;

    public CompoundButtonGroup(Context context) {
        this(context, null);
    }

    public CompoundButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundButtonGroup);
        try {
            // The XML int indexes the enum in declaration order, 0 for RADIO and 1 for CHECK_BOX,
            // so the default of 1 keeps CHECK_BOX. Reordering the enum constants changes what
            // existing layouts mean.
            compoundType = ButtonType.values()[a.getInt(R.styleable.CompoundButtonGroup_compoundType, 1)];
            // In the same way, 0 gives BEFORE and 1 gives AFTER.
            labelOrder = LabelPosition.values()[a.getInt(R.styleable.CompoundButtonGroup_labelOrder, 0)];
            // The value is clamped to at least 1, so 0 or -2 become 1. This keeps the modulo in
            // reDraw from dividing by zero.
            numCols = Math.max(1, a.getInt(R.styleable.CompoundButtonGroup_numCols, 1));
            CharSequence[] entries = a.getTextArray(R.styleable.CompoundButtonGroup_entries);
            if (entries != null) {
                List<String> list = new ArrayList<>();
                // toString keeps only the text of each entry and drops any styling spans.
                for (CharSequence entry : entries) list.add(entry.toString());
                setEntries(list);
                // setEntries only stores the entries, and this call builds the rows from them.
                reDraw();
            }
        } finally {
            // recycle sits in finally, so the TypedArray is returned even when a read throws. It
            // must not be used after this.
            a.recycle();
        }
    }

    /** Each entry is both value and label. Takes effect on reDraw(). */
    public void setEntries(List<String> entries) {
        // Both lists are filled from the same input, so each value and its label share an index.
        values.clear();
        labels.clear();
        values.addAll(entries);
        labels.addAll(entries);
    }

    /** Keys are the values, map values the labels, in the map's order. Takes effect on reDraw(). */
    public void setEntries(Map<String, String> entries) {
        // A LinkedHashMap keeps insertion order, but a HashMap gives no fixed order.
        values.clear();
        labels.clear();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            values.add(entry.getKey());
            labels.add(entry.getValue());
        }
    }

    /** Builds the rows anew from the entries; every row starts unchecked. */
    public void reDraw() {
        // Views and buttons are cleared together, which keeps buttons aligned by index with the
        // entries that setCheckedPosition addresses.
        removeAllViews();
        buttons.clear();
        LinearLayout row = null;
        for (int i = 0; i < values.size(); i++) {
            // A new row starts every numCols entries. With 5 entries and numCols 2, the rows hold
            // 2, 2 and 1 buttons. Index 0 always starts a row, so row is set before it is used.
            if (i % numCols == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // position is captured on each pass, so every click reports the index of its own row.
            final int position = i;
            final FullWidthCompoundButton button = new FullWidthCompoundButton(getContext());
            button.setButtonType(compoundType);
            button.setLabelOrder(labelOrder);
            // setLabel receives the value and setLabelText receives the label. onRowClicked reads
            // getLabel, so the listener gets the value.
            button.setLabel(values.get(i));
            button.setLabelText(labels.get(i));
            button.setListener(new FullWidthCompoundButton.ButtonClickListener() {
                @Override
                public void onButtonClick(View v) {
                    onRowClicked(position, button);
                }
            });
            buttons.add(button);
            // Width 0 with weight 1 splits a row evenly among the buttons it holds, so a lone
            // button in a short last row spans the whole row.
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Runs before the row toggles its own button. A radio row is unchecked here with all the
     * others, so the toggle leaves it checked.
     */
    private void onRowClicked(int position, FullWidthCompoundButton button) {
        // RADIO always reports true, even when the clicked row was already checked.
        boolean checked = true;
        if (compoundType == ButtonType.RADIO) {
            for (FullWidthCompoundButton other : buttons) other.setChecked(false);
        } else {
            // This predicts the state after the toggle, so clicking an unchecked box reports true.
            checked = !button.isChecked();
        }
        if (listener != null) listener.onButtonSelected(position, button.getLabel(), checked);
    }

    /** Checks the row at position; in RADIO mode the others are unchecked. */
    public void setCheckedPosition(int position) {
        if (compoundType == ButtonType.RADIO) {
            for (FullWidthCompoundButton button : buttons) button.setChecked(false);
        }
        // reDraw must have run and position must be below the number of entries, or ArrayList.get
        // throws IndexOutOfBoundsException.
        buttons.get(position).setChecked(true);
    }

    /**
     * Only one listener is kept. Setting a new one replaces the old, and null stops notifications.
     */
    public void setOnButtonSelectedListener(OnButtonSelectedListener listener) {
        this.listener = listener;
    }
}
