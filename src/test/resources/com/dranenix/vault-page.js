// A small page for the fill scripts: elements with the DOM members the scripts read, a document,
// and a window. page(url, forms) builds it; forms is a list of {name, fields:[{tag,type,name,id,
// label, style}]}, each field optionally preceded by a text node (its label).
function El(tag, props) {
  this.tagName = tag.toUpperCase(); this.nodeType = 1; this.childNodes = []; this.parentNode = null;
  this.previousSibling = null; this.nextSibling = null; this.attrs = {};
  this.style = { display: "", visibility: "", width: "" };
  this.id = ""; this.name = ""; this.listeners = {};
  for (var k in props) { this[k] = props[k]; this.attrs[k] = props[k]; }
  if (this.tagName == "INPUT" && !this.type) this.type = "text";
  if (this.tagName == "INPUT" || this.tagName == "TEXTAREA") { if (this.value === undefined) this.value = ""; }
  if (this.tagName == "TEXTAREA") this.type = "textarea";
}
El.prototype.appendChild = function (c) {
  c.parentNode = this; var last = this.childNodes[this.childNodes.length - 1];
  c.previousSibling = last || null; if (last) last.nextSibling = c; this.childNodes.push(c); return c;
};
El.prototype.getAttribute = function (n) { return this.attrs[n] === undefined ? null : String(this.attrs[n]); };
El.prototype.getElementsByTagName = function (t) {
  t = t.toUpperCase(); var r = [];
  (function walk(n) { for (var i = 0; i < n.childNodes.length; i++) { var c = n.childNodes[i];
    if (c.nodeType == 1) { if (t == "*" || c.tagName == t) r.push(c); walk(c); } } })(this);
  return r;
};
El.prototype.getElementById = function (id) {
  var all = this.getElementsByTagName("*"); for (var i = 0; i < all.length; i++) if (all[i].id == id) return all[i]; return null;
};
El.prototype.focus = function () {}; El.prototype.blur = function () {};
El.prototype.addEventListener = function (t, f) { (this.listeners[t] = this.listeners[t] || []).push(f); };
El.prototype.dispatchEvent = function (e) { this.changed = (this.changed || 0) + (e.type == "change" ? 1 : 0);
  var l = this.listeners[e.type] || []; for (var i = 0; i < l.length; i++) l[i](e); return true; };
El.prototype.submit = function () { this.submitted = true; };

function page(url, forms) {
  var doc = new El("#document"); doc.nodeType = 9;
  doc.createEvent = function () { return { initEvent: function (t) { this.type = t; } }; };
  var body = doc.appendChild(new El("body"));
  for (var i = 0; i < forms.length; i++) {
    var f = body.appendChild(new El("form", { name: forms[i].name || "" }));
    f.elements = [];
    for (var j = 0; j < forms[i].fields.length; j++) {
      var spec = forms[i].fields[j], props = {};
      for (var k in spec) if (k != "tag" && k != "label" && k != "style") props[k] = spec[k];
      if (spec.label) f.appendChild({ nodeType: 3, nodeValue: spec.label, childNodes: [] });
      var e = f.appendChild(new El(spec.tag || "input", props));
      for (var s in spec.style || {}) e.style[s] = spec.style[s];
      e.form = f; e.ownerDocument = doc; f.elements.push(e);
    }
  }
  doc.location = { href: url };
  var win = { document: doc, location: doc.location, frames: [] };
  win.top = win;
  return win;
}
