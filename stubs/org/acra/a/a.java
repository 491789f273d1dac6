// Stand-in for ACRA's configuration annotation (org.acra.a.a), with the elements the application sets.
package org.acra.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface a {
    String a();
    ReportingInteractionMode c();
    int d();
    int f();
    int g();
    int h();
    int i();
    int j();
    int k();
    int l();
    int m();
    ReportField[] w();
}
