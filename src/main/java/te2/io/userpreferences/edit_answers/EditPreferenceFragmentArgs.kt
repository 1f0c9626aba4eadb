/*
 * Holds the edit screen's two arguments, the question and a nullable string, as typed Navigation
 * arguments. toBundle and fromBundle use the same key strings as the constants in
 * EditPreferenceFragment's companion. A Bundle built by newInstance can therefore be read here,
 * and a Bundle built here can be read by the fragment.
 */
package te2.io.userpreferences.edit_answers

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.renvodex.te2.core.model.userpreferences.Question
import java.io.Serializable

data class EditPreferenceFragmentArgs(
    val KEYQUESTIONKEY: Question,
    val KEYISBRANDLEVELPREFERENCE: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Question is stored as Parcelable when it is one and as Serializable otherwise. A Bundle
        // cannot hold any other type, so that case throws.
        if (Parcelable::class.java.isAssignableFrom(Question::class.java)) {
            result.putParcelable("KEY_QUESTION_KEY", KEYQUESTIONKEY as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Question::class.java)) {
            result.putSerializable("KEY_QUESTION_KEY", KEYQUESTIONKEY as Serializable)
        } else {
            throw UnsupportedOperationException(Question::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Written even when the value is null, so fromBundle still finds the key present.
        result.putString("KEY_IS_BRAND_LEVEL_PREFERENCE", KEYISBRANDLEVELPREFERENCE)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditPreferenceFragmentArgs {
            // Unparceling the Question needs a class loader that can see its class.
            bundle.classLoader = EditPreferenceFragmentArgs::class.java.classLoader
            val __KEYQUESTIONKEY : Question?
            if (bundle.containsKey("KEY_QUESTION_KEY")) {
                if (Parcelable::class.java.isAssignableFrom(Question::class.java) ||
                        Serializable::class.java.isAssignableFrom(Question::class.java)) {
                    __KEYQUESTIONKEY = bundle.get("KEY_QUESTION_KEY") as Question?
                    if (__KEYQUESTIONKEY == null) {
                        throw IllegalArgumentException("Argument \"KEY_QUESTION_KEY\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(Question::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"KEY_QUESTION_KEY\" is missing and does not have an android:defaultValue")
            }
            // The key is required, but its value may be null. For example, newInstance(question,
            // null) stores a null string, containsKey is true, and the field ends up null.
            val __KEYISBRANDLEVELPREFERENCE : String?
            if (bundle.containsKey("KEY_IS_BRAND_LEVEL_PREFERENCE")) {
                __KEYISBRANDLEVELPREFERENCE = bundle.getString("KEY_IS_BRAND_LEVEL_PREFERENCE")
            } else {
                throw IllegalArgumentException("Required argument \"KEY_IS_BRAND_LEVEL_PREFERENCE\" is missing and does not have an android:defaultValue")
            }
            return EditPreferenceFragmentArgs(__KEYQUESTIONKEY, __KEYISBRANDLEVELPREFERENCE)
        }
    }
}
