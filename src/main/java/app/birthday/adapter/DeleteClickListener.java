/*
 * Handles a row's remove button by showing a confirmation dialog that names the item and can't be
 * closed by tapping outside it. Yes hands this listener to ConfirmDeleteListener, which uses its
 * adapter and position to delete the row, and No just cancels the dialog.
 */
package app.birthday.adapter;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalmetro.calendario_cumple.R;

class DeleteClickListener implements View.OnClickListener
{
	/**
	 * Fixed when the listener is created at bind time; it indexes adapter.items.
	 */
	final int position;
	final DayBirthdayAdapter adapter;

	DeleteClickListener(DayBirthdayAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view)
	{
		//mostramos el dialogo de confirmacion
		AlertDialog.Builder builder;  //Cuadro de dialogo
		builder = new AlertDialog.Builder(adapter.context);
		builder.setMessage(adapter.context.getResources().getString(R.string.alert_delete)+" "+adapter.items.get(position).getName()+" ?");

		builder.setCancelable(false);
		builder.setPositiveButton(adapter.context.getString(R.string.rpta_yes), new ConfirmDeleteListener(this));
		builder.setNegativeButton(adapter.context.getString(R.string.rpta_no), new android.content.DialogInterface.OnClickListener() {
				public void onClick(android.content.DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
