#!/usr/bin/env python3
# Pins every resource that exists in src/main/res to its id in the checked-in
# src/main/java/com/ralnemex/xuancui/R.java, so that aapt gives the ids the code was compiled with:
#  - writes src/main/res/values/ids.xml: an <item type="id"> for each id a layout declares (@+id) or the
#    Java code names (R.id.X), less those another values file declares (aapt only pins ids so declared);
#  - writes src/main/res/values/public.xml: a <public type= name= id=> for each resource (files in the
#    resource folders, names in values/*.xml, ids);
#  - runs aapt as the build does and checks that the R.java it generates agrees with the checked-in one
#    for every resource and styleable that exists (exit 1 if not).
# Not part of the build; rerun after adding or renaming resources:  python3 tools/public.py [--no-aapt]
import glob, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

ROOT = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/ralnemex/xuancui/R.java")
OURS = ("public.xml", "ids.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
	"integer": "integer", "drawable": "drawable", "array": "array", "string-array": "array",
	"integer-array": "array", "plurals": "plurals", "attr": "attr", "fraction": "fraction"}

def read_r(path):
	"""{type: {name: value}} from an R.java; styleable arrays are tuples."""
	text = re.sub(r"/\*.*?\*/|//[^\n]*", "", open(path, encoding="utf-8").read(), flags=re.S)
	r, kind = {}, None
	for m in re.finditer(r"class\s+(\w+)|int(\[\])?\s+(\w+)\s*=\s*(\{[^}]*\}|[^;]+);", text):
		if m.group(1):
			kind = m.group(1)
		elif m.group(2):
			r.setdefault(kind, {})[m.group(3)] = tuple(int(v, 0) for v in re.findall(r"0x[0-9a-fA-F]+|\d+", m.group(4)))
		else:
			r.setdefault(kind, {})[m.group(3)] = int(m.group(4).strip(), 0)
	return r

def scan():
	"""The resources that exist: set of (type, name), @+id names, ids declared in other values files."""
	found, plus_ids, value_ids = set(), set(), set()
	for path in glob.glob(os.path.join(RES, "*", "*")):
		folder, name = os.path.basename(os.path.dirname(path)), os.path.basename(path)
		kind = folder.split("-")[0]
		if name.endswith(".xml"):
			plus_ids |= set(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
		if kind != "values":
			found.add((kind, name.split(".")[0]))
			continue
		if name in OURS:
			continue
		for el in ET.parse(path).getroot():
			tag = el.tag
			if tag == "item":
				tag = el.get("type")
				if tag == "id":
					value_ids.add(el.get("name"))
			if tag == "declare-styleable":
				found |= {("attr", a.get("name")) for a in el.iter("attr") if not a.get("name").startswith("android:")}
			elif tag in VALUE_TAGS or tag == "id":
				found.add((VALUE_TAGS.get(tag, tag), el.get("name")))
	return found, plus_ids, value_ids

def java_ids():
	names = set()
	for path in glob.glob(os.path.join(ROOT, "src/main/java/**/*.java"), recursive=True) + \
			glob.glob(os.path.join(ROOT, "stubs/**/*.java"), recursive=True):
		if os.path.basename(path) != "R.java":
			names |= set(re.findall(r"(?<!android\.)\bR\.id\.(\w+)", open(path, encoding="utf-8").read()))
	return names

def write(path, lines):
	with open(path, "w", encoding="utf-8") as f:
		f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/public.py; do not edit. -->\n<resources>\n')
		f.writelines("\t%s\n" % line for line in lines)
		f.write("</resources>\n")

def main():
	r = read_r(R_JAVA)
	found, plus_ids, value_ids = scan()
	errors = []
	code_ids = java_ids()
	for name in sorted(code_ids - set(r["id"])):
		errors.append("R.id.%s is used in the code but not in R.java" % name)
	own_ids = sorted((plus_ids | code_ids) - value_ids)
	write(os.path.join(RES, "values/ids.xml"), ['<item type="id" name="%s" />' % n for n in own_ids])
	found |= {("id", n) for n in plus_ids | code_ids | value_ids}
	pins = []
	for kind, name in found:
		rid = r.get(kind, {}).get(name.replace(".", "_"))
		if rid is None:
			errors.append("%s/%s has no id in R.java" % (kind, name))
		else:
			pins.append((rid, kind, name))
	write(os.path.join(RES, "values/public.xml"),
		['<public type="%s" name="%s" id="0x%08x" />' % (k, n, i) for i, k, n in sorted(pins)])
	print("pinned %d resources (%d ids in ids.xml)" % (len(pins), len(own_ids)))
	if "--no-aapt" not in sys.argv:
		errors += check(r)
	for e in errors:
		print("ERROR:", e)
	return 1 if errors else 0

def check(r):
	"""Runs aapt as the build does and compares the R.java it writes with the checked-in one."""
	with tempfile.TemporaryDirectory() as tmp:
		cmd = ["aapt", "package", "-f", "-m", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
			"-I", "/usr/share/android-framework-res/framework-res.apk", "-J", tmp, "-F", os.path.join(tmp, "res.ap_")]
		run = subprocess.run(cmd, cwd=ROOT, capture_output=True, text=True)
		if run.returncode != 0:
			return ["aapt failed:\n" + run.stdout + run.stderr]
		gen = read_r(os.path.join(tmp, "com/ralnemex/xuancui/R.java"))
	errors, count = [], 0
	for kind, entries in gen.items():
		for name, value in entries.items():
			count += 1
			if r.get(kind, {}).get(name) != value:
				errors.append("%s.%s: aapt gives %s, R.java has %s" % (kind, name, value, r.get(kind, {}).get(name)))
	print("aapt: %d generated entries compared with R.java, %d differ" % (count, len(errors)))
	return errors

if __name__ == "__main__":
	sys.exit(main())
