/*
 * A horizontal row that pairs a text label with a radio button or check box, where tapping
 * anywhere in the row toggles the button. init applies padding, background and clickability.
 * createButton then builds the button and installs the row's click handler, and arrangeViews adds
 * the label and button in the order given by labelOrder. setButtonType and setLabelOrder remove
 * all children and rebuild, so the new button starts in its default checked state while the label
 * view and its text are reused. getLabel returns what setLabel stored, which is separate from the
 * text shown by setLabelText.
 */
package com.calroren.androidprojects.compoundbuttongroup;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

class FullWidthCompoundButton extends LinearLayout {
    /**
     * Field initializers run before the constructor body, so the first init call lays out a check
     * box with the label first.
     */
    private CompoundButtonGroup.LabelPosition labelOrder = CompoundButtonGroup.LabelPosition.BEFORE;
    private CompoundButtonGroup.ButtonType buttonType = CompoundButtonGroup.ButtonType.CHECK_BOX;
    private TextView labelView;
    private Context context;
    private String label;
    private CompoundButton button;
    private ButtonClickListener listener;

    public FullWidthCompoundButton(Context context) {
        super(context);
        init(context, null);
    }

    public FullWidthCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    interface ButtonClickListener {
        void onButtonClick(View v);
    }

    private void applySelectableBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();
            // Passing true resolves attribute references, so outValue ends up holding a drawable
            // resource id that setBackgroundResource can use.
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            setBackgroundResource(outValue.resourceId);
        }
    }

    private void arrangeViews(CompoundButtonGroup.LabelPosition labelPosition) {
        switch (labelPosition) {
            case BEFORE:
                LinearLayout.LayoutParams labelLP = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Weight 1 lets the label take all leftover row width, which pushes the button to
                // the right edge.
                labelLP.weight = 1;
                labelView.setLayoutParams(labelLP);
                labelView.setGravity(Gravity.CENTER_VERTICAL);
                addView(labelView);
                addView(button);
                break;

            // The label here only wraps its text, so any spare row width stays empty after it.
            case AFTER:
                addView(button);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelView.setLayoutParams(lp);
                addView(labelView);
                break;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        applySelectableBackground();
        setClickable(true);
        setOrientation(LinearLayout.HORIZONTAL);
        int spacing = 20;
        // These are raw pixels, not dp: 20 on the left and right, 32 on the top and bottom.
        setPadding(spacing, spacing + 12, spacing, spacing + 12);

        labelView = new TextView(context);
        createButton();
        arrangeViews(labelOrder);
    }

    private void createButton() {
        switch (buttonType) {
            case RADIO:
                button = new RadioButton(context);
                break;
            case CHECK_BOX:
                button = new CheckBox(context);
                break;
            default:
                throw new RuntimeException("Unknown View Type");
        }
        ViewGroup.LayoutParams buttonLP =
                new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(buttonLP);
        // A non-clickable child does not consume touches, so they reach the row's handler, and
        // each tap toggles the button exactly once.
        button.setClickable(false);
        // Each rebuild replaces this handler, and because it reads the button field, it always
        // toggles the current button.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the toggle, so isChecked inside the callback reports
                // the state before the tap, and v is the row rather than the button.
                if (listener != null) listener.onButtonClick(v);
                button.setChecked(!button.isChecked());
            }
        });
    }

    private void rebuild() {
        // labelView is reused, and adding a view that still has a parent throws, so all children
        // must be detached first.
        removeAllViews();
        createButton();
        arrangeViews(labelOrder);
    }

    String getLabel() {
        return label;
    }

    boolean isChecked() {
        return button.isChecked();
    }

    void setChecked(boolean checked) {
        button.setChecked(checked);
    }

    void setButtonType(CompoundButtonGroup.ButtonType buttonType) {
        this.buttonType = buttonType;
        rebuild();
    }

    void setLabelOrder(CompoundButtonGroup.LabelPosition labelOrder) {
        this.labelOrder = labelOrder;
        rebuild();
    }

    void setListener(ButtonClickListener buttonClickListener) {
        listener = buttonClickListener;
    }

    void setLabelText(String labelText) {
        labelView.setText(labelText);
    }

    void setLabel(String label) {
        this.label = label;
    }
}
