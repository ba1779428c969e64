/*
 * Callback contract with two project-scoped notifications, onChange and onRename.
 */
package dataaccess;

import app.config.BoListener;

public interface ChangeListener {

   void onChange(Integer projectId, BoListener listener);

   void onRename(Integer projectId, String name);

}
