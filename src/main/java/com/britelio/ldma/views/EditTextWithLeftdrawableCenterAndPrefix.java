package com.britelio.ldma.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britelio.ldma.R;

/**
 * An input row for a phone number: the leftDrawable icon, the prefix field tvPrefix (country
 * code, from prefixText) and the field etEdittext (android:hint and android:inputType go to it).
 */
public class EditTextWithLeftdrawableCenterAndPrefix extends LinearLayout {

    public EditText etEdittext;
    public EditText tvPrefix;

    public EditTextWithLeftdrawableCenterAndPrefix(Context context) {
        this(context, null);
    }

    public EditTextWithLeftdrawableCenterAndPrefix(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.edittext_with_left_drawable_center_and_prefix, this, true);
        etEdittext = (EditText) findViewById(R.id.et_edittext);
        tvPrefix = (EditText) findViewById(R.id.tv_prefix);
        // Rows on one screen share the inner ids, so their saved texts would overwrite each other.
        etEdittext.setSaveEnabled(false);
        tvPrefix.setSaveEnabled(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithLeftdrawableCenterAndPrefix);
        ((ImageView) findViewById(R.id.iv_left_drawable)).setImageDrawable(
                a.getDrawable(R.styleable.EditTextWithLeftdrawableCenterAndPrefix_leftDrawable));
        tvPrefix.setText(a.getText(R.styleable.EditTextWithLeftdrawableCenterAndPrefix_prefixText));
        etEdittext.setHint(a.getText(R.styleable.EditTextWithLeftdrawableCenterAndPrefix_android_hint));
        etEdittext.setInputType(a.getInt(R.styleable.EditTextWithLeftdrawableCenterAndPrefix_android_inputType,
                InputType.TYPE_CLASS_PHONE));
        a.recycle();
    }
}
