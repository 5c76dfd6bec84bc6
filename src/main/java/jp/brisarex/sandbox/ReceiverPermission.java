/*
 * Defines a permission with the fixed name Receiver, where every instance equals and implies every
 * other instance and nothing else.
 */
package jp.brisarex.sandbox;

import java.security.Permission;

public class ReceiverPermission extends Permission{

    //コンストラクタ
    public ReceiverPermission() {
        super("Receiver");
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals, which treats all instances as one.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReceiverPermission) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getActions() {
        return null;
    }

    //ReceiverPermissionであるか判定
    @Override
    public boolean implies(Permission permission) {
        if (permission instanceof ReceiverPermission) {
            return true;
        } else {
            return false;
        }
    }
}
