package com.dalmetro.calendario_cumple.clases;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyBackupAgent extends BackupAgentHelper{   
           
        // Agente encargado de recoger los datos a copiar (en esta caso las preferencias por defecto)  
        private static final String PREFS = "com.dalmetro.calendario_cumple_preferences";            
        /**
         * The helper key identifies this data set inside the backup; renaming it leaves earlier
         * backups unmatched on restore.
         */
        private static final String KEY = "myprefs";
           
        @Override
        public void onCreate() {  

            // creamos la clase que sabe trabajar con los nombres de ficheros de  
            // preferencias y la agregamos para que esos ficheros se copien automáticamente  
            SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(  
                          this, PREFS);                    
            // Only the default preferences file, named by PREFS, is covered by this helper.
            addHelper(KEY, helper);  
        }         
}
