/*
 * Nine public string constants holding lowercase, hyphen-separated identifiers; the class has no
 * methods or state, so callers only read these values.
 */
package ru.welvatec.smev.web;

public class APINames {

    public static final String FNS      = "fns";
    public static final String FSSP     = "fssp";
    public static final String GIS_GMP_3= "gis-gmp-3";
    public static final String GIS_GKH_3= "gis-gkh-3";
    public static final String PFR      = "pfr";
    public static final String MVD      = "mvd";
    public static final String SERVICE  = "service";
    public static final String ESIA     = "esia";
    public static final String MINCIFRA = "mincifra";

}
