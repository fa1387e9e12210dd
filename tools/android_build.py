#!/usr/bin/env python3
"""Android build step for Maven (run by exec-maven-plugin in generate-sources).

Maven never puts an AAR on a class path, so this script:
1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (test-only AARs into
   target/test-classes);
2. copies each AAR's res and rewrites the three things Debian's aapt (aapt1) rejects;
3. runs aapt against the framework resources to make R (target/generated-sources/r) and the
   resource apk Robolectric reads (target/resources.ap_);
4. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
Arguments: project dir, build dir, framework-res.apk.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

base, target, framework = sys.argv[1:4]
work = os.path.join(target, "aars")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")


def aar_list(name):
    path = os.path.join(target, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as classes:
                    for member in classes.namelist():
                        if member.endswith(".class"):
                            classes.extract(member, dest)


def fix_res(res):
    """Rewrites an AAR's res in place so aapt1 accepts it; returns the @+id names its files use."""
    ids = set()
    for folder, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(folder, f)
            text = open(path, encoding="utf-8").read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r"<attr \1", new)
            ids.update(re.findall(r'@\+id/([\w.]+)', new))
            if new != text:
                open(path, "w", encoding="utf-8").write(new)
    return ids


main_aars = aar_list("aars-main.txt")
test_aars = [a for a in aar_list("aars-test.txt") if a not in main_aars]
stamp = os.path.join(work, "stamp")
listing = "\n".join(main_aars + ["--"] + test_aars)
res_dirs, packages = [], []
fresh = not (os.path.exists(stamp) and open(stamp).read() == listing
             and os.path.isdir(os.path.join(target, "classes")))
if fresh:
    shutil.rmtree(work, ignore_errors=True)
os.makedirs(work, exist_ok=True)
ids = set()
for aar in main_aars + test_aars:
    name = re.sub(r"[^\w.-]", "_", os.path.dirname(aar))[-80:]
    folder = os.path.join(work, name)
    with zipfile.ZipFile(aar) as z:
        pkg = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode("utf-8"))
        if fresh:
            unpack_classes(aar, os.path.join(target, "classes" if aar in main_aars else "test-classes"))
            for entry in z.namelist():
                if entry.startswith("res/") and not entry.endswith("/"):
                    z.extract(entry, folder)
    res = os.path.join(folder, "res")
    if os.path.isdir(res):
        res_dirs.append(res)
        if fresh:
            ids |= fix_res(res)
        if pkg:
            packages.append(pkg.group(1))

extra = os.path.join(work, "extra-ids", "res", "values")
if fresh:
    os.makedirs(extra, exist_ok=True)
    with open(os.path.join(extra, "ids.xml"), "w") as out:
        out.write("<resources>\n%s</resources>\n" % "".join(
            '  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    open(stamp, "w").write(listing)

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", manifest, "-I", framework, "-J", gen, "-F", apk,
       "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs + [os.path.dirname(extra)]:
    cmd += ["-S", res]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n"
              "android_custom_package=com.privevel.textcandy\n" % (manifest, apk))
