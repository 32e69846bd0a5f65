/*
 * Combines an inflated EditText and a clear Button inside one RelativeLayout. Each constructor
 * ends in initViews, which looks up both children, applies the stored hint and attaches the two
 * listeners. The two constructors that take attributes read the hint first, because initViews
 * copies mHint into the field. Callers read and write the field's text through getText and
 * setText.
 */
package com.pelsara.snap;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class ClearableEditText extends RelativeLayout {

    EditText edit_text;
    Button btn_clear;
    LayoutInflater inflater = null;
    /**
     * Starts empty, so the one-argument constructor leaves the field with no hint.
     */
    String mHint = "";

    public ClearableEditText(Context context) {
        super(context);
        initViews();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initViews, which copies mHint into the inflated EditText.
        setHint(attrs);
        initViews();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHint(attrs);
        initViews();
    }

    void initViews() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the findViewById calls below search it.
        inflater.inflate(R.layout.clearable_edit_text, this, true);
        edit_text = (EditText) findViewById(R.id.clearable_edit);
        edit_text.setHint(mHint);
        edit_text.setHintTextColor(0xffcccccc);
        btn_clear = (Button) findViewById(R.id.clearable_button_clear);
        // Hidden until the first text change, since a field that starts empty has nothing to
        // clear.
        btn_clear.setVisibility(View.INVISIBLE);

        clearText();
        showHideClearButton();
    }

    void clearText() {

        btn_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_text.setText("");
            }
        });
    }

    void showHideClearButton() {

        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" makes the button visible, and deleting back to "" hides it again;
                // text written through setText also passes through this check.
                if (s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_clear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public Editable getText() {
        return edit_text.getText();
    }

    public void setText(String text) {
        edit_text.setText(text);
    }

    public void setHint(AttributeSet attrs) {

        String hintValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
        // The hint is read as a string resource id, with or without a leading "@"
        String hintId = hintValue.startsWith("@") ? hintValue.substring(1, hintValue.length()) : hintValue;
        // For a value of "@123", hintId becomes "123" and the hint is string resource 123; a value
        // that is not numeric makes parseInt throw.
        mHint = getResources().getString(Integer.parseInt(hintId));
    }

}
