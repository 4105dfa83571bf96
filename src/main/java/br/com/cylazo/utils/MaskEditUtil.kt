/*
 * Reformats an EditText's text as it is typed against a pattern, and strips separator characters
 * from text. In the pattern, each '#' takes the next typed character and any other character is a
 * literal separator. The watcher strips the current text, rebuilds it by walking the pattern,
 * writes it back and moves the cursor to the end. Writing the text back fires onTextChanged again,
 * so a flag makes that pass only record the text as the baseline for the next edit.
 */
package br.com.cylazo.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class MaskEditUtil {

    companion object {

        val FORMAT_TIME_SECONDS = "##:##:##"
        val FORMAT_WEIGHT = "###,##"
        val FORMAT_DISTANCE = "####,##"
        val FORMAT_HEIGHT = "#,##"
        val FORMAT_CPF = "###.###.###-##"

        /* LISTENERS */
        fun mask(editText: EditText, mask: String): TextWatcher {
            return object : TextWatcher {
                /**
                 * Set just before setText, which calls onTextChanged again at once; without it the
                 * watcher would reformat its own output endlessly.
                 */
                var isUpdating: Boolean = false
                /**
                 * Stripped text from the last pass, compared with the new text to tell typing
                 * (longer) from deleting.
                 */
                var old = ""
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val str = unmask(s.toString())
                    var mascara = ""
                    if (isUpdating) {
                        old = str
                        isUpdating = false
                        return
                    }
                    var i = 0
                    for (m in mask.toCharArray()) {
                        // Literals are inserted only while the text grows; on deletion a literal
                        // slot takes the next character instead, so separators drop out. Example
                        // with "##:##:##", old "12", new "123": '1', '2', ':', '3', then str[3] is
                        // out of range, giving "12:3".
                        if (m != '#' && str.length > old.length) {
                            mascara += m
                            continue
                        }
                        try {
                            mascara += str[i]
                        } catch (e: Exception) {
                            // Running past the typed characters ends the rebuild, so the pattern
                            // is never filled beyond what was typed.
                            break
                        }

                        i++
                    }
                    isUpdating = true
                    editText.setText(mascara)
                    // The cursor is moved to the end because setText would otherwise put it at the
                    // start.
                    editText.setSelection(mascara.length)
                    return
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    if (mask == FORMAT_TIME_SECONDS) {
                    }

                }
            }
        }

        /**
         * Strips every comma, dot, hyphen, slash, parenthesis, space and colon, leaving only the
         * characters the mask fills in.
         */
        fun unmask(s: String): String {
            return s.replace("[,]".toRegex(), "")
                .replace("[.]".toRegex(), "")
                .replace("[-]".toRegex(), "")
                .replace("[/]".toRegex(), "")
                .replace("[(]".toRegex(), "")
                .replace("[ ]".toRegex(), "")
                .replace("[:]".toRegex(), "")
                .replace("[)]".toRegex(), "")
        }

    }
}
