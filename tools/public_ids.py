#!/usr/bin/env python3
"""Pins every resource under res/ to the id the committed R.java gives it.

Writes res/values/ids.xml (every @+id a layout or menu declares) and res/values/public.xml
(one entry per resource present under res/, numbered from src/main/java/com/zentaria/foxappstore/R.java).
Exits 1 when a resource under res/ has no number in R.java, so the build fails rather than
letting aapt give it another id.
"""
import os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/zentaria/foxappstore/R.java")
GENERATED = ("public.xml", "ids.xml")

def r_values():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids

def present():
    found, new_ids = {}, set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
            if kind == "values":
                if name in GENERATED:
                    continue
                for tag, attrs in re.findall(r"<(string-array|string|style|color|dimen|item|attr|array)\s([^>]*)>", text):
                    n = re.search(r'name="([^"]+)"', attrs).group(1)
                    t = re.search(r'type="(\w+)"', attrs) if tag == "item" else None
                    if tag == "item" and not t:
                        continue
                    t = t.group(1) if t else tag.replace("string-", "")
                    found[(t, n.replace(".", "_"))] = n
            else:
                found[(kind, name.split(".")[0])] = name.split(".")[0]
            new_ids.update(re.findall(r"@\+id/(\w+)", text))
    found.update({("id", n): n for n in new_ids})
    return found, new_ids

def main():
    ids = r_values()
    found, new_ids = present()
    missing = sorted(f for f in found if f not in ids)
    if missing:
        sys.exit("resources with no number in R.java: " + ", ".join("%s/%s" % m for m in missing))
    with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    <item type="id" name="%s"/>\n' % n for n in sorted(new_ids))
        f.write("</resources>\n")
    with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in sorted(found, key=lambda k: ids[k]):
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, found[(kind, name)], ids[(kind, name)]))
        f.write("</resources>\n")

if __name__ == "__main__":
    main()
