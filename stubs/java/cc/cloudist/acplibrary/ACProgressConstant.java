// Stand-in for the ACProgressLite library's constants (cc.cloudist.acplibrary),
// which no registry serves: only the spin direction the app names.
package cc.cloudist.acplibrary;

public class ACProgressConstant {

    public static final int DIRECT_CLOCKWISE = 100;
}
