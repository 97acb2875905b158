/*
 * Collects the sticker text. The caller's "content" extra prefills the field with the cursor at
 * its end. Done returns the typed text under "content" with RESULT_OK, and empty input is refused
 * with a toast.
 */
package com.km.textartlibnew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import talletor.LayoutResources;
import talletor.TabResources;
import talletor.ViewIds;

public class InputTextActivity extends AppCompatActivity {

    public EditText editText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClickCancel(View view) {
        // Cancel finishes without setting a result, so the caller receives RESULT_CANCELED and
        // keeps its text.
        onBackPressed();
    }

    public void onClickDone(View view) {
        // Only an exactly empty field is refused; text made only of spaces is returned as typed.
        if (!editText.getText().toString().isEmpty()) {
            Intent output = new Intent();
            output.putExtra("content", editText.getText().toString());
            setResult(RESULT_OK, output);
            finish();
        } else {
            Toast.makeText(this, TabResources.please_write_something, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_edit_input_text);
        editText = findViewById(ViewIds.edittext_content);
        Intent input = getIntent();
        if (input != null) {
            String content = input.getStringExtra("content");
            editText.setText(content);
            // The cursor is placed after the prefilled text, so typing appends to it.
            editText.setSelection(editText.getText().length());
        }
    }
}
