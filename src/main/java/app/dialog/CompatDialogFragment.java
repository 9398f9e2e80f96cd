/*
 * Hosts a caller-built Dialog inside an AndroidX DialogFragment. newInstance stores the dialog,
 * onCreateDialog hands it back to the fragment machinery, and onCancel forwards cancels to the
 * optional listener. The dialog is kept only in a field and never in arguments. So a fragment made
 * without newInstance, for example one the framework re-creates through the no-argument
 * constructor, has no dialog. It then stops acting as a dialog and returns an empty placeholder
 * AlertDialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.util.Preconditions;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A {@link DialogFragment} wrapper that hosts a provided {@link Dialog}.
 */
public class CompatDialogFragment extends DialogFragment {

    /** The dialog instance to be displayed. */
    private Dialog dialog;

    /** Optional listener triggered when the dialog is canceled. */
    private DialogInterface.OnCancelListener cancelListener;

    /** Fallback dialog used when the original dialog is not provided. */
    private Dialog fallbackDialog;

    /**
     * Factory method for creating a new instance of {@code CompatDialogFragment}
     * wrapping the specified {@link Dialog}.
     *
     * @param dialog The dialog to display. Cannot be null.
     * @param cancelListener Optional listener for cancel events.
     * @return A new {@code CompatDialogFragment} instance.
     */
    public static CompatDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        CompatDialogFragment fragment = new CompatDialogFragment();

        // A null dialog fails here with a NullPointerException that carries this message, before
        // any field is set.
        Dialog validDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Any cancel or dismiss listener the caller attached to the dialog is dropped, so cancels
        // reach the caller only through cancelListener and onCancel.
        validDialog.setOnCancelListener(null);
        validDialog.setOnDismissListener(null);

        fragment.dialog = validDialog;
        if (cancelListener != null) {
            fragment.cancelListener = cancelListener;
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog != null) {
            return dialog;
        }

        // Without a stored dialog the fragment stops showing one, but onCreateDialog must still
        // return a dialog, so the placeholder below is supplied.
        setShowsDialog(false);

        // The placeholder is built once and then reused on later calls.
        if (fallbackDialog == null) {
            // getContext() is null when the fragment is not attached; checkNotNull then throws
            // instead of building with a null context.
            Context context = Preconditions.checkNotNull(getContext());
            fallbackDialog = new AlertDialog.Builder(context).create();
        }

        return fallbackDialog;
    }

    /**
     * Shows the dialog with the given manager and tag.
     *
     * @param manager The AndroidX {@link FragmentManager}.
     * @param tag The fragment tag.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // With no listener set, a cancel is simply ignored here.
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }
}
