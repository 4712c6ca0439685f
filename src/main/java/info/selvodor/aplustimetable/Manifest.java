/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package info.selvodor.aplustimetable;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="info.selvodor.aplustimetable.permission.C2D_MESSAGE";
    }
}
