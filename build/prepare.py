#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that
maven-dependency-plugin copied to target/aars, packs the app's and the libraries'
resources with Debian's aapt (v1) against framework-res.apk, writes R for the app
and for each library package, and the properties file Robolectric reads."""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target')
FRAMEWORK = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/android-framework-res/framework-res.apk'
AARS, UNPACKED, RES, GEN = (os.path.join(T, d) for d in ('aars', 'aar', 'aar-res', 'generated-sources/r'))
CLASSES = os.path.join(T, 'classes')
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
APK = os.path.join(T, 'resources.ap_')
R_TXT_DIR = os.path.join(T, 'r-txt')
APP_PACKAGE = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/([A-Za-z0-9_]+)', out))


def fix_values(text, macros):
    text = re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', text)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def strip_unknown_attrs(text, known):
    # style items and XML attributes naming framework attrs that API 29 lacks
    text = re.sub(r'\s*<item name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    text = re.sub(r'\s*<attr name="android:([A-Za-z0-9_]+)"\s*/>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    text = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    return text


def unpack():
    stamp = os.path.join(CLASSES, '.aar-stamp')
    aars = sorted(f for f in os.listdir(AARS) if f.endswith('.aar'))
    if os.path.exists(stamp) and open(stamp).read() == '\n'.join(aars):
        return
    shutil.rmtree(UNPACKED, ignore_errors=True)
    shutil.rmtree(RES, ignore_errors=True)
    known = framework_attrs()
    macros = {}
    for f in aars:
        with zipfile.ZipFile(os.path.join(AARS, f)) as z:
            z.extractall(os.path.join(UNPACKED, f[:-4]))
    for f in aars:
        for root, _, files in os.walk(os.path.join(UNPACKED, f[:-4], 'res')):
            for name in files:
                if name.endswith('.xml'):
                    for m in re.finditer(r'<macro name="([^"]*)">([^<]*)</macro>',
                                         open(os.path.join(root, name), encoding='utf-8').read()):
                        macros[m.group(1)] = m.group(2).strip()
    for f in aars:
        d = os.path.join(UNPACKED, f[:-4])
        jars = [os.path.join(d, 'classes.jar')]
        if os.path.isdir(os.path.join(d, 'libs')):
            jars += [os.path.join(d, 'libs', j) for j in os.listdir(os.path.join(d, 'libs')) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if n.endswith('.class') and not n.startswith('META-INF/'):
                            z.extract(n, CLASSES)
        src = os.path.join(d, 'res')
        if not os.path.isdir(src):
            continue
        dst = os.path.join(RES, f[:-4])
        for sub in os.listdir(src):
            v = re.search(r'-v(\d+)', sub)
            if v and int(v.group(1)) > 29:
                continue
            for root, _, files in os.walk(os.path.join(src, sub)):
                for name in files:
                    p = os.path.join(root, name)
                    q = os.path.join(dst, os.path.relpath(p, src))
                    os.makedirs(os.path.dirname(q), exist_ok=True)
                    if name.endswith('.xml'):
                        text = open(p, encoding='utf-8').read()
                        if sub.startswith('values'):
                            text = fix_values(text, macros)
                        else:
                            text = re.sub(r'@id/', '@+id/', text)
                        text = strip_unknown_attrs(text, known)
                        text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                        open(q, 'w', encoding='utf-8').write(text)
                    else:
                        shutil.copy(p, q)
    open(stamp, 'w').write('\n'.join(aars))


def unpack_test():
    # test-only AARs (Robolectric's androidx.test ones): classes only, for the test class path
    d = os.path.join(T, 'test-aars')
    out = os.path.join(T, 'test-classes')
    for f in sorted(os.listdir(d)) if os.path.isdir(d) else []:
        if os.path.exists(os.path.join(AARS, f)):
            continue
        with zipfile.ZipFile(os.path.join(d, f)) as z, zipfile.ZipFile(z.open('classes.jar')) as jar:
            for n in jar.namelist():
                if n.endswith('.class') and not n.startswith('META-INF/'):
                    jar.extract(n, out)


def aapt():
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    os.makedirs(R_TXT_DIR, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK, '-S', os.path.join(BASE, 'src/main/res')]
    for d in sorted(os.listdir(RES)):
        cmd += ['-S', os.path.join(RES, d)]
    if os.path.isdir(os.path.join(BASE, 'src/main/assets')):
        cmd += ['-A', os.path.join(BASE, 'src/main/assets')]
    cmd += ['-J', GEN, '--output-text-symbols', R_TXT_DIR, '-F', APK]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stderr)
        sys.exit(r.returncode)


def library_r():
    symbols = {}
    for line in open(os.path.join(R_TXT_DIR, 'R.txt')):
        parts = line.split(' ', 3)
        symbols[(parts[1], parts[2])] = line.rstrip('\n')
    for d in sorted(os.listdir(UNPACKED)):
        mf, rtxt = os.path.join(UNPACKED, d, 'AndroidManifest.xml'), os.path.join(UNPACKED, d, 'R.txt')
        if not (os.path.exists(mf) and os.path.exists(rtxt)) or os.path.getsize(rtxt) == 0:
            continue
        pkg = re.search(r'package="([^"]+)"', open(mf, encoding='utf-8').read()).group(1)
        if pkg == APP_PACKAGE:
            continue
        types = {}
        for line in open(rtxt):
            parts = line.split(' ', 3)
            if len(parts) < 4:
                continue
            key = (parts[1], parts[2])
            if key not in symbols:
                # Resources only in the dropped -v30+ folders: no id in this build (0), and an
                # android:X styleable index the API 29 framework lacks reads the library's own X.
                m = re.match(r'(.+)_android_(.+)$', parts[2])
                if parts[1] == 'styleable' and m and ('styleable', m.group(1) + '_' + m.group(2)) in symbols:
                    key = ('styleable', m.group(1) + '_' + m.group(2))
                elif parts[1] != 'styleable':
                    types.setdefault(parts[1], []).append('        public static int %s = 0;' % parts[2])
                    continue
                else:
                    continue
            jtype, rtype, name, value = symbols[key].split(' ', 3)
            types.setdefault(rtype, []).append('        public static %s %s = %s;' % (jtype, parts[2], value))
        out = os.path.join(GEN, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'w') as w:
            w.write('package %s;\n\npublic final class R {\n' % pkg)
            for rtype, lines in sorted(types.items()):
                w.write('    public static final class %s {\n%s\n    }\n' % (rtype, '\n'.join(sorted(set(lines)))))
            w.write('}\n')


def test_config():
    d = os.path.join(T, 'test-classes/com/android/tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as w:
        w.write('android_custom_package=%s\nandroid_merged_manifest=%s\nandroid_resource_apk=%s\n'
                % (APP_PACKAGE, MANIFEST, APK))


if __name__ == '__main__':
    os.makedirs(CLASSES, exist_ok=True)
    unpack()
    unpack_test()
    aapt()
    library_r()
    test_config()
