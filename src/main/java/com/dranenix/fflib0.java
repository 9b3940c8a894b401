package com.dranenix;

/**
 * The first piece of the script joined in fflib.get_ff_lib: the small helpers the form-fill code
 * of fflib2 to fflib5 calls and does not define itself. ASCII only, since the joined text is
 * utf8_decoded.
 */
class fflib0 {
	public static String ff_lib =
"function lptrim(s){return String(s).replace(/^\\s+|\\s+$/g,\"\");}" +
"function strip(s){return null==s?\"\":lptrim(String(s).replace(/\\s+/g,\" \"));}" +
"function getname(e){return e.name?e.name:e.id?e.id:\"\";}" +
"function lp_in_array(v,a){if(a)for(var i=0;i<a.length;i++)if(a[i]==v)return true;return false;}" +
"function array_size(a){var n=0;for(var k in a)if(a.hasOwnProperty(k))n++;return n;}" +
"function lp_regexp_quote(s){return String(s).replace(/([\\\\^$.*+?()[\\]{}|\\/-])/g,\"\\\\$1\");}" +
"function regexp_match_c(re,s){return null!=re&&\"string\"==typeof s&&\"\"!=s&&null!=re.exec(s);}" +
// hidden by its own style, its type or (unless self) by a parent's style
"function lpIsVisible(e,self){for(var n=e;n&&1==n.nodeType;n=self?null:n.parentNode){if(\"hidden\"==n.type)return false;" +
"if(n.style&&(\"none\"==n.style.display||\"hidden\"==n.style.visibility))return false;}return true;}" +
"function fire_onchange(e){try{var d=e.ownerDocument||document;if(d.createEvent){var ev=d.createEvent(\"HTMLEvents\");" +
"ev.initEvent(\"change\",true,true);e.dispatchEvent(ev);}else if(e.fireEvent)e.fireEvent(\"onchange\");}catch(x){}}" +
"function lpParseUri(u){var m=/^(?:([a-z][a-z0-9+.-]*):\\/\\/)?(?:[^@\\/?#]*@)?([^:\\/?#]*)(?::(\\d+))?([^?#]*)(?:\\?([^#]*))?(?:#(.*))?$/i.exec(String(u))||[];" +
"return{protocol:(m[1]||\"\").toLowerCase(),host:(m[2]||\"\").toLowerCase(),port:m[3]||\"\",path:m[4]||\"/\",query:m[5]||\"\",anchor:m[6]||\"\"};}" +
"function lpcanonizeUrl(u,p){p=p||lpParseUri(u);return p.protocol+\"://\"+p.host+(p.port?\":\"+p.port:\"\")+p.path;}" +
// the registrable domain: the last two labels, three under a common second level (co.uk)
"function lp_gettld(h,u){h=String(h||\"\").toLowerCase();if(/^[0-9.]+$/.test(h)||-1!=h.indexOf(\":\"))return h;" +
"var l=h.split(\".\"),n=l.length;if(2>=n)return h;" +
"if(2==l[n-1].length&&lp_in_array(l[n-2],\"co com net org gov edu ac or ne go ltd plc nom sch\".split(\" \")))return l.slice(n-3).join(\".\");" +
"return l.slice(n-2).join(\".\");}";
}
