package app.birthday.adapter;

import android.content.Intent;
import android.widget.Toast;

import app.birthday.db.CumpleDao;
import app.birthday.notify.AlarmScheduler;

import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.AlarmReceiver;

// EVENTOS PARA CONFIRMACION DE ELIMINAR REGISTRO
	
class ConfirmDeleteListener implements android.content.DialogInterface.OnClickListener
{
	final DeleteClickListener listener;
	
	ConfirmDeleteListener(DeleteClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Deletes the row keyed by the item's id as text. A result above 0 counts as success.
	 */
	public void onClick(android.content.DialogInterface dialog, int id) {

		//borrar de la base de datos
		long resultado = new CumpleDao(listener.adapter.context).deleteCumple(listener.adapter.items.get(listener.position).getId()+"");

		if (resultado > 0) {

			//cancelamos la alarma
			Intent myIntent = new Intent(listener.adapter.context, AlarmReceiver.class);
			// The alarm id is the row id cast to int, which keeps only its low 32 bits. It must
			// be read before the item is removed below, since removal shifts positions.
			AlarmScheduler.cancelAlarm(listener.adapter.context, myIntent, (int) listener.adapter.items.get(listener.position).getId());

			//refrescamos la lista
			listener.adapter.items.remove(listener.position);
			listener.adapter.notifyItemRemoved(listener.position);
			listener.adapter.notifyDataSetChanged();

			Toast.makeText(listener.adapter.context, listener.adapter.context.getString(R.string.rpta_delete), Toast.LENGTH_SHORT).show();
			} else{
				// On failure the list and the alarm stay as they are.
				Toast.makeText(listener.adapter.context, listener.adapter.context.getString(R.string.error_delete), Toast.LENGTH_LONG).show();
			}
			
			
	}




	
	
}
