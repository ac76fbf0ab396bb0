/*
 * Builds one text input for each extra-field definition passed in the intent, prefilled from an
 * optional map of current values, and collects the edits in that map. Each edit writes the value
 * into the map and re-validates the field against its compiled pattern. Saving validates every
 * field and, if all match, returns the ticket id and the full map as the activity result.
 */
package sk.oblerex.ticket.ui.cart;

import app.ticket.Performance;
import app.ui.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

import sk.ticketmedia.app.android.R;

public class ExtraFieldsActivity extends BaseActivity {

    /**
     * The definitions, in the same order as the inputs added to the layout. Saving relies on that
     * order to pair each definition with its input.
     */
    private ArrayList<Performance.ExtraField> fieldDefinitions;
    /**
     * Holds the values keyed by field name, and is sent back in the result as a whole.
     */
    private HashMap<String, String> fieldValues;
    /**
     * Returned unchanged in the result, so the caller can match the values to the ticket. It is 0
     * when the intent lacks it.
     */
    private long ticketId;

    // With fillRequired set, an empty value shows no error yet.
    private boolean validateField(TextInputLayout layoutField, Performance.ExtraField extraField, boolean fillRequired) {
        String value = ((EditText) layoutField.findViewById(R.id.editText_value)).getText().toString();
        boolean ok = extraField.getCompiledPattern().matcher(value).matches();
        // The return value is the pattern match alone. An empty value the pattern rejects is still
        // invalid, even while its error is hidden.
        layoutField.setError(fillRequired && value.length() == 0 || ok ? null : getString(R.string.extraFields_error));
        return ok;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrafields);
        // The subtitle and the three extras below are read under string keys that the caller must
        // use as well.
        ticketId = getIntent().getLongExtra("sk.oblerex.ticket.EXTRA_TICKET_ID", 0);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("sk.oblerex.ticket.EXTRA_TITLE"));

        fieldDefinitions = (ArrayList<Performance.ExtraField>) getIntent().getSerializableExtra("sk.oblerex.ticket.EXTRA_FIELDS_DEFINITION");
        fieldValues = (HashMap<String, String>) getIntent().getSerializableExtra("sk.oblerex.ticket.EXTRA_FIELDS_DATA");
        if (fieldValues == null) {
            this.fieldValues = new HashMap<>();
        }
        LinearLayout layout = findViewById(R.id.layout);
        for (Performance.ExtraField extraField : fieldDefinitions) {
            final TextInputLayout layoutField = (TextInputLayout) LayoutInflater.from(this).inflate(R.layout.item_extrafield, layout, false);
            // A blank label falls back to the field's name.
            layoutField.setHint(TextUtils.isEmpty(extraField.getLabel()) ? extraField.getName() : extraField.getLabel());
            final EditText editTextValue = layoutField.findViewById(R.id.editText_value);
            editTextValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke is stored, so the map always holds the latest text,
                    // including values that fail validation.
                    fieldValues.put(extraField.getName(), s.toString());
                    validateField(layoutField, extraField, true);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The watcher is attached first, so the prefilled value also passes through it and is
            // stored and validated.
            editTextValue.setText(fieldValues.get(extraField.getName()));
            // Any field whose name contains "email" gets the email keyboard.
            if (extraField.getName().contains("email")) {
                editTextValue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            }
            layout.addView(layoutField);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.extrafields, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // With no values recorded, save does nothing and the screen stays open.
            if (fieldValues.isEmpty()) {
                return true;
            }
            boolean allSet = true;
            LinearLayout layout = findViewById(R.id.layout);
            int i = 0;
            for (Performance.ExtraField extraField : fieldDefinitions) {
                // Inputs are matched to definitions by child index, which assumes the layout holds
                // only these inputs, in definition order.
                TextInputLayout layoutField = (TextInputLayout) layout.getChildAt(i);
                // fillRequired is false here, so empty fields that fail their pattern now show the
                // error.
                allSet &= validateField(layoutField, extraField, false);
                ++i;
            }
            if (!allSet) {
                return true;
            }
            setResult(RESULT_OK, new Intent().putExtra("sk.oblerex.ticket.EXTRA_TICKET_ID", ticketId)
                    .putExtra("sk.oblerex.ticket.EXTRA_FIELDS_DATA", fieldValues));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
