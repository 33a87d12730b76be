package com.lanromex.petition.models;

import java.util.ArrayList;

/**
 * The report names of report/list, as the target type of JsonParser.toReportList.
 */
public class ReportList extends ArrayList<String> {
}
