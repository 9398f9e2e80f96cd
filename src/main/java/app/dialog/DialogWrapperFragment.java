/*
 * Does the same as CompatDialogFragment, but on the framework android.app.DialogFragment and
 * FragmentManager rather than the AndroidX classes. newInstance stores the caller's dialog after
 * clearing its own listeners. onCreateDialog returns that dialog or, with none stored, turns off
 * dialog mode and returns a placeholder AlertDialog built once from the activity. onCancel
 * forwards to the optional listener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.util.Preconditions;

public class DialogWrapperFragment extends DialogFragment {

    /** Dialog instance to be displayed. */
    private Dialog dialog;

    /** Listener for dialog cancellation. */
    private DialogInterface.OnCancelListener cancelListener;

    /** Fallback dialog used when primary dialog is missing. */
    private Dialog fallbackDialog;

    /**
     * Create a new instance of the fragment using the given dialog.
     */
    public static DialogWrapperFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        DialogWrapperFragment fragment = new DialogWrapperFragment();
        // A null dialog throws a NullPointerException with this message; the cleared listeners
        // mean cancels are reported only through onCancel.
        Dialog dialogInstance = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialogInstance.setOnCancelListener(null);
        dialogInstance.setOnDismissListener(null);
        fragment.dialog = dialogInstance;
        if (cancelListener != null) {
            fragment.cancelListener = cancelListener;
        }
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog != null) {
            return dialog;
        }
        // Reached when the fragment was created without newInstance, so the field is null; the
        // placeholder is built once and reused.
        setShowsDialog(false);
        if (fallbackDialog == null) {
            // getActivity() is null before attachment, and checkNotNull then throws.
            Context context = Preconditions.checkNotNull(getActivity());
            fallbackDialog = new AlertDialog.Builder(context).create();
        }
        return fallbackDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
