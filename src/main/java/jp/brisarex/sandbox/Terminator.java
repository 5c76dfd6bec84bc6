/*
 * Runs shutdown for the units known to JpDetailBean, starting from its default instance. Each unit
 * that is Terminable gets doQuit. The walk then recurses into every unit. A unit that is a
 * UnitBaseImpl continues with its own JpDetailBean, while any other object ends that branch.
 */
package jp.brisarex.sandbox;

import java.util.Iterator;
import java.util.List;

import jp.brisarex.JpDetailBean;
import jp.brisarex.UnitBaseImpl;
import jp.brisarex.unitcontainer.Terminable;

public final class Terminator {

    private static Terminator instance;

    public static Terminator getInstance() {
        if(instance == null) {
            instance = new Terminator();
        }
        return instance;
    }

    public void terminate() {
        terminate(null);
    }

    private void terminate(Object obj) throws SecurityException {
        try {
            JpDetailBean jdb = null;
            if (obj == null) {
                jdb = JpDetailBean.getInstance();
            } else if (obj instanceof UnitBaseImpl) {
                jdb = JpDetailBean.getInstance((UnitBaseImpl)obj);
            } else {
                return;
            }

            List<String> listJpUnitName = jdb.getJpUnitNameList();
            Iterator<String> ib = listJpUnitName.iterator();
            while(ib.hasNext()) {
                String JpUnitName = ib.next();
                if(jdb.get(JpUnitName) instanceof Terminable) {
                    Terminable unit = (Terminable)jdb.get(JpUnitName);
                    unit.doQuit();
                }
                // The recursion runs for every unit, whether or not it was Terminable, so nested
                // units are reached too.
                terminate(jdb.get(JpUnitName));
            }
        } catch (NullPointerException npe) {
        }
    }
}
