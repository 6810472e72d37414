package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's calls for home and quick actions.
 */
class HomeEndpoints {

    static void register(final CrmServer s) {
        // Voice command: the longest phrase of Speech_Word that the spoken text holds; none gives a message.
        s.crm("ParseWord", p -> {
            Map<String, Object> word = s.row("Select Action As action, Filter As filter From Speech_Word Where AppId=? And LOCATE(Phrase, ?)>0"
                    + " Order By Length(Phrase) Desc, Id", s.user(p).get("AppId"), p.get("word") == null ? "" : p.get("word"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("message", word == null ? "没有听懂您要找什么，请换个说法" : "");
            reply.put("filter", word == null ? "" : word.get("filter"));
            reply.put("action", word == null ? "" : word.get("action"));
            return s.one(reply);
        });

        // Date options of a report page (no token): the caption for all time, then the periods of the date field.
        s.crm("GetDateOptions", p -> {
            List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
            Map<String, Object> all = new LinkedHashMap<String, Object>();
            all.put("name", p.get("caption"));
            all.put("tag", "");
            options.add(all);
            for (Map<String, Object> o : s.query("Select Name As name, Unit, Back From Date_Option Order By Id")) {
                o.put("tag", "DATEDIFF(" + o.remove("Unit") + "," + p.get("dateField") + ",GETDATE())=" + o.remove("Back"));
                options.add(o);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data", options);
            return s.whole(reply);
        });

        s.crm("GetDataReportList", p -> s.list(s.query("Select Name As name, Url As url From Data_Report Where AppId=? Order By Id",
                s.user(p).get("AppId"))));
    }
}
