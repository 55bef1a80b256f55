package com.bralevan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The AAMVA barcode parser that the licence scan (J28) rests on: Utility.parseDriversLicense. */
public class DriversLicenceParserTest {

    /**
     * A licence gives its fields in the order read, the raw lines joined, and "true"; the first
     * of two fields sharing a slot wins, short lines are skipped and commas in a name become
     * spaces. A vehicle registration (plate, VIN) gives "false".
     */
    @Test
    public void licenceAndRegistration() {
        String[] licence = Utility.parseDriversLicense(null, "@\n\u001e\rANSI 636014040002DL00410278ZC03190008DLDAQD1234562\n"
                + "DAADOE,JOHN\nDCSDOE\nDAL12 NEVADA AVE\nDABROE\nDAK1\nDAK94043\nDAU070\n").split("~");
        assertEquals("License #: D1234562\r\nName: DOE JOHN\r\nLast Name: DOE\r\nAddress: 12 NEVADA AVE\r\nZip: 94043\r\nHeight: 070\r\n", licence[0]);
        assertEquals("@\u001eANSI 636014040002DL00410278ZC03190008DLDAQD1234562DAADOE,JOHNDCSDOEDAL12 NEVADA AVEDABROEDAK1DAK94043DAU070",
                licence[1]);
        assertEquals("true", licence[2]);

        String[] registration = Utility.parseDriversLicense(null,
                "@\n\u001e\rANSI 636014040002RG00410278\nRAMABC123\nVADWBAPH5C55BA123456\n").split("~");
        assertEquals("Plate: ABC123\r\nVIN: WBAPH5C55BA123456\r\n", registration[0]);
        assertEquals("false", registration[2]);
    }
}
