/*
 * Turns a JSON array of company records into CompanyInfo objects by walking Jackson tokens one at
 * a time. Each START_OBJECT starts a new record, scalar tokens fill it by field name, and
 * END_OBJECT adds it to the result list. The walk stops at the first END_ARRAY it meets.
 */
package com.pririra.oh.json;

import android.util.Log;

import com.pririra.oh.model.CompanyInfo;
import com.pririra.oh.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonToken;

public class CompanyInfoParser {
    private static final String TAG = CompanyInfoParser.class.getSimpleName();
    private final static JsonFactory JSON_FACTORY = new JsonFactory();

    public static List<CompanyInfo> parseResponseJson(String rsp) throws IOException, JsonParseException {
        // XXX this would be nice to stream back instead of getting the entire rsp string
        org.codehaus.jackson.JsonParser jp = JSON_FACTORY.createJsonParser(rsp);
        // Consumes the opening token so that the loop starts at the first record.
        jp.nextToken();
        List<CompanyInfo> infos = new ArrayList<CompanyInfo>();
        CompanyInfo info = null;
        while (true) {
            JsonToken jt = jp.nextToken();
            if (jt == JsonToken.END_ARRAY) {
                break;
            }

            String fieldname = jp.getCurrentName();
            String value = jp.getText();

            if (jt == JsonToken.START_OBJECT) {
                info = new CompanyInfo();
            }
            else if (jt == JsonToken.END_OBJECT) {
                if (info != null) {
                    infos.add(info);
                }
            }
            else if (jt == JsonToken.END_ARRAY) {
                break;
            }
            else if (jt == JsonToken.START_ARRAY) {
                // skip
            }
            else if (jt == JsonToken.FIELD_NAME || //
                    jt == JsonToken.VALUE_STRING || //
                    jt == JsonToken.VALUE_FALSE || //
                    jt == JsonToken.VALUE_TRUE || //
                    jt == JsonToken.VALUE_NUMBER_INT || //
                    jt == JsonToken.VALUE_NUMBER_FLOAT) {

                // Skip text that contains the field name, so the name itself is never taken as the value.
                if (value != null && !value.contains(fieldname)) {
                    // For a FIELD_NAME token the text is the name itself, so the check above skips
                    // it and only value tokens reach the setters. For example, with "score": 0.9
                    // the name token is dropped and the number text "0.9" is parsed to 0.9. A
                    // value that itself contains its field name is dropped as well.
                    if ("symbol".equals(fieldname)) {
                        info.setSymbol(value);
                    }
                    else if ("company".equals(fieldname)) {
                        // Company names have XML entities unescaped before they are stored.
                        info.setCompany(StringUtils.unescapeXml(value));
                    }
                    else if ("score".equals(fieldname)) {
                        // Text that is not numeric throws NumberFormatException, which ends the
                        // whole parse.
                        info.setScore(Double.parseDouble(value));
                    }
                    else {
                        Log.i(TAG, "Skipping fieldname " + fieldname + "=" + value);
                    }
                }
            }
        }
        Log.i(TAG, "Got " + infos.size() + ", " + infos);
        return infos;
    }
}
