/*
 * Handles the two buttons of a delete confirmation dialog for an AudioReminderFragment: positive
 * deletes the current reminder and its audio file, shows the reminder's message, refreshes the
 * list and closes the dialog; negative only closes it.
 */
package com.bravonor.audioreminderpro.fragments;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.main.ReminderUtils;

class DeleteConfirmCallback extends MaterialDialog.ButtonCallback {
    final AudioReminderFragment fragment;

    DeleteConfirmCallback( AudioReminderFragment fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);

        fragment.deleteCurrentReminder();
        fragment.deleteAudioFile();

        // currentReminder is read after the delete calls, so this needs the field to still hold
        // the reminder.
        ReminderUtils.showActivityMessage(fragment.getActivity(), fragment.currentReminder.getMessage(), true);

        fragment.refreshList();


        dialog.dismiss();
    }
    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        dialog.dismiss();
    }
}
