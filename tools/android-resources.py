#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AAR dependencies and runs Debian's aapt once.

- target/aar/*.aar are unzipped to target/aar-unpacked/<name>; their classes.jar and libs/*.jar
  go into target/classes, so the compile and test class paths see them.
- Library resources are rewritten into a form aapt v1 accepts (see NOTES in shared/).
- One aapt run makes sk.ticketmedia.app.android.R, every library R and target/resources.ap_.
- Robolectric's test_config.properties points at the manifest and the resources.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), ".."))
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(base, "target")
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
app_res = os.path.join(base, "src/main/res")
apk = os.path.join(target, "resources.ap_")
framework = "/usr/share/android-framework-res/framework-res.apk"
os.makedirs(classes, exist_ok=True)

MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return MACRO.sub("", text)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    if os.path.isdir(out) and os.path.getmtime(out) >= os.path.getmtime(aar):
        return out
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if member.endswith(".class"):
                        z.extract(member, classes)
    res = os.path.join(out, "res")
    if os.path.isdir(res):
        for d in os.listdir(res):
            m = re.search(r"-v(\d+)", d)
            if m and int(m.group(1)) >= 30:
                shutil.rmtree(os.path.join(res, d))
        macros = {}
        for f in glob.glob(os.path.join(res, "values*", "*.xml")):
            macros.update(dict(MACRO.findall(open(f, encoding="utf-8").read())))
        for f in glob.glob(os.path.join(res, "*", "*.xml")):
            text = open(f, encoding="utf-8").read()
            new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)).strip(), text)
            if os.path.basename(os.path.dirname(f)).startswith("values"):
                new = fix_values(new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(f, "w", encoding="utf-8").write(new)
    os.utime(out)
    return out


libs = [unpack(a) for a in sorted(glob.glob(os.path.join(target, "aar", "*.aar")))]
packages = []
res_dirs = []
for lib in libs:
    text = open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', text).group(1)
    if os.path.isdir(os.path.join(lib, "res")) and os.listdir(os.path.join(lib, "res")) or os.path.isfile(os.path.join(lib, "R.txt")) and os.path.getsize(os.path.join(lib, "R.txt")):
        packages.append(package)
    if os.path.isdir(os.path.join(lib, "res")):
        res_dirs.append(os.path.join(lib, "res"))

inputs = [manifest] + [os.path.join(r, f) for d in [app_res] for r, _, fs in os.walk(d) for f in fs]
stale = not os.path.isfile(apk) or any(os.path.getmtime(p) > os.path.getmtime(apk) for p in inputs + libs)
if stale:
    rdir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch", "-M", manifest,
           "-I", framework, "-S", app_res]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["--extra-packages", ":".join(sorted(set(packages))), "-J", rdir, "-F", apk]
    result = subprocess.run(cmd)
    if result.returncode:
        sys.exit(result.returncode)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=sk.ticketmedia.app.android\n"
            % (manifest, apk))
