/*
 * A runnable walk through the module, record and formula layers that prints each result to
 * standard output, and ends by querying the record table directly over JDBC.
 */
package com.fr.example;

import com.fr.base.BaseFormula;
import com.fr.general.DeclareRecordType;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.record.DBRecordXManager;
import com.fr.record.configuration.DBRecordConfiguration;
import com.fr.script.Calculator;
import com.fr.stable.db.option.DBOption;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * Builds the module tree from example/module.xml, records one print record into an embedded H2 database
 * and reads it back, runs FACT and DAYS360 through a Calculator, then stops the modules.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // An in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it alive after its last connection
        // closes, so the query after stop still finds the data.
        String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
        // Sets the H2 driver, this URL and user sa, with no password, as the record database
        // before the module tree is parsed and started.
        DBRecordConfiguration.getInstance().saveConfiguration(new DBOption().driverClass("org.h2.Driver").url(url).username("sa"));
        Module root = FineModuleParser.parse("/example/module.xml");
        root.start();
        DBRecordXManager.createManager().recordPrintInfo("example.cpt", "a=1", new DeclareRecordType((short) 1));
        Calculator calculator = new Calculator();
        System.out.println("FACT(5) = " + calculator.eval(BaseFormula.createFormulaBuilder().build("FACT(5)")));
        System.out.println("DAYS360 = " + calculator.eval(BaseFormula.createFormulaBuilder().build("DAYS360(\"2024-01-15\", \"2024-03-31\")")));
        root.stop();
        // The rows are read only after the modules have stopped, straight from the database with
        // the empty password the saved option implies.
        try (Connection c = DriverManager.getConnection(url, "sa", "");
             ResultSet rs = c.createStatement().executeQuery("select tname, param from record_print")) {
            while (rs.next()) {
                System.out.println("recorded: " + rs.getString(1) + " " + rs.getString(2));
            }
        }
    }
}
