#!/usr/bin/env python3
"""Build step: compiles src/main/res and the library AARs' res with Debian's aapt.

Usage: resources.py BASEDIR TARGETDIR (called by build/aars.groovy after it unpacked the AARs).
Writes TARGET/resources.ap_ (the resource APK Robolectric loads), R.java for the project's
packages (aapt --extra-packages) and for each library package (the fields of its R.txt, with
the app's values), and com/android/tools/test_config.properties for Robolectric.

aapt 1 and the API 29 framework-res.apk need a few mends of the libraries' res (BUILD_NOTES.md):
<id> tags, percentage dimens, formats on android: attrs in styleables, attrs defined twice,
@id/ references outside values, and resources of API levels above 29.
"""
import os, re, shutil, subprocess, sys

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'io.te2.refapp'
# The project's packages whose code reads R.
PROJECT_PACKAGES = [
    'biz.te2.carfinder', 'biz.te2.seasonpasses', 'com.example.qsmart',
    'com.renvodex.android.te2.events', 'com.renvodex.android.te2.infos',
    'com.renvodex.android.te2.maps', 'com.renvodex.android.te2.messages',
    'com.renvodex.android.te2.user', 'com.renvodex.te2.core', 'com.renvodex.te2.ui',
    'io.te2', 'io.te2.defaults', 'io.te2.poi', 'io.te2.tickets',
    'te2.io.commerce', 'te2.io.home', 'te2.io.userpreferences',
]
MAX_API = 29

base, target = sys.argv[1], sys.argv[2]
libs_out = os.path.join(target, 'res-libs')
gen = os.path.join(target, 'generated-sources', 'r')


def api_of(folder):
    m = re.search(r'-v(\d+)(-|$)', folder)
    return int(m.group(1)) if m else 0


seen_attrs = set()
percent_dimens = set()


def fraction_refs(text):
    return re.sub(r'@dimen/([\w.]+)', lambda m: ('@fraction/' if m.group(1) in percent_dimens else '@dimen/') + m.group(1), text)


ATTR = re.compile(r'<attr\b((?:\s+[\w:]+="[^"]*")*)\s*(/>|>(.*?)</attr>)', re.S)


def attr_name(attrs):
    return re.search(r'\bname="([^"]+)"', attrs).group(1)


def mend_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([-\d.]+%p?)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '')
    text = fraction_refs(text)

    def in_styleable(m):
        name = attr_name(m.group(1))
        if name.startswith('android:'):
            return '<attr name="%s"/>' % name
        body = m.group(3) or ''
        if 'format=' not in m.group(1) and '<enum' not in body and '<flag' not in body:
            return m.group(0)
        if name in seen_attrs:
            return '<attr name="%s"/>' % name
        seen_attrs.add(name)
        return m.group(0)

    def top_level(m):
        name = attr_name(m.group(1))
        if name.startswith('android:'):
            return m.group(0)
        if name in seen_attrs:
            return ''
        seen_attrs.add(name)
        return m.group(0)

    parts = re.split(r'(<declare-styleable[^>]*>.*?</declare-styleable>)', text, flags=re.S)
    for i, part in enumerate(parts):
        parts[i] = ATTR.sub(in_styleable if i % 2 else top_level, part)
    return ''.join(parts)


def mend_other(text):
    text = re.sub(r'"@id/', '"@+id/', text)
    text = fraction_refs(text)
    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
    return text


def copy_res(src_res, dst_res):
    for folder in sorted(os.listdir(src_res)):
        if api_of(folder) > MAX_API:
            continue
        sdir = os.path.join(src_res, folder)
        ddir = os.path.join(dst_res, folder)
        os.makedirs(ddir, exist_ok=True)
        for f in sorted(os.listdir(sdir)):
            sp, dp = os.path.join(sdir, f), os.path.join(ddir, f)
            if f.endswith('.xml'):
                with open(sp, encoding='utf-8') as fh:
                    text = fh.read()
                text = mend_values(text) if folder.startswith('values') else mend_other(text)
                with open(dp, 'w', encoding='utf-8') as fh:
                    fh.write(text)
            else:
                shutil.copyfile(sp, dp)


def manifest_package(path):
    with open(path, encoding='utf-8') as fh:
        return re.search(r'package="([^"]+)"', fh.read()).group(1)


def main():
    aars = [l.strip() for l in open(os.path.join(target, 'aars.txt')) if l.strip()]
    shutil.rmtree(libs_out, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    res_dirs, libraries = [], []
    for d in aars:
        for root, _, files in os.walk(os.path.join(d, 'res')):
            if os.path.basename(root).startswith('values'):
                for f in files:
                    with open(os.path.join(root, f), encoding='utf-8') as fh:
                        percent_dimens.update(re.findall(r'<dimen\s+name="([^"]+)"\s*>[-\d.]+%p?</dimen>', fh.read()))
    for d in aars:
        res = os.path.join(d, 'res')
        rtxt = os.path.join(d, 'R.txt')
        manifest = os.path.join(d, 'AndroidManifest.xml')
        if os.path.isdir(res):
            out = os.path.join(libs_out, os.path.basename(d))
            copy_res(res, out)
            res_dirs.append(out)
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0 and os.path.exists(manifest):
            libraries.append((manifest_package(manifest), rtxt))

    app_res = os.path.join(base, 'src/main/res')
    assets = os.path.join(base, 'src/main/assets')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen,
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-F', os.path.join(target, 'resources.ap_'),
           '--extra-packages', ':'.join(PROJECT_PACKAGES)]
    navigation = []
    if os.path.isdir(os.path.join(app_res, 'navigation')):
        # aapt 1 knows no navigation folder: the graphs go in as xml resources, and R gets a
        # navigation class with the same values (NavInflater reads them with getXml).
        staged = os.path.join(target, 'res-app')
        shutil.rmtree(staged, ignore_errors=True)
        shutil.copytree(app_res, staged, ignore=shutil.ignore_patterns('navigation'))
        os.makedirs(os.path.join(staged, 'xml'), exist_ok=True)
        for f in sorted(os.listdir(os.path.join(app_res, 'navigation'))):
            shutil.copyfile(os.path.join(app_res, 'navigation', f), os.path.join(staged, 'xml', f))
            navigation.append(f[:-4])
        app_res = staged
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for r in res_dirs:
        cmd += ['-S', r]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)

    for package in PROJECT_PACKAGES + [APP_PACKAGE]:
        add_navigation_class(os.path.join(gen, package.replace('.', '/'), 'R.java'), navigation)
    values = read_r(os.path.join(gen, APP_PACKAGE.replace('.', '/'), 'R.java'))
    done = set(PROJECT_PACKAGES) | {APP_PACKAGE}
    for package, rtxt in libraries:
        if package in done:
            continue
        done.add(package)
        write_library_r(package, rtxt, values)

    props = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as fh:
        fh.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
        fh.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        fh.write('android_merged_assets=%s\n' % assets)
        fh.write('android_custom_package=%s\n' % APP_PACKAGE)


def add_navigation_class(path, names):
    if not names or not os.path.exists(path):
        return
    with open(path, encoding='utf-8') as fh:
        text = fh.read()
    if 'public static final class navigation {' in text:
        return  # aapt left an R.java that already has it (it rewrites R.java only on change)
    xml = text[text.index('public static final class xml'):]
    fields = ['        public static final int %s=%s;' % (n, re.search(r'\bint %s=(\w+);' % n, xml).group(1)) for n in names]
    text = text.replace('    public static final class xml', '    public static final class navigation {\n%s\n    }\n    public static final class xml' % '\n'.join(fields), 1)
    with open(path, 'w', encoding='utf-8') as fh:
        fh.write(text)


def read_r(path):
    """(type, name) -> Java initialiser, from aapt's R.java."""
    values, kind = {}, None
    with open(path, encoding='utf-8') as fh:
        text = fh.read()
    for m in re.finditer(r'public static final class (\w+)|public static final int(\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]+);', text):
        if m.group(1):
            kind = m.group(1)
        else:
            values[(kind, m.group(3))] = re.sub(r'\s+', ' ', m.group(4)).strip()
    return values


def write_library_r(package, rtxt, values):
    classes = {}
    with open(rtxt, encoding='utf-8') as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) < 4:
                continue
            jtype, kind, name, value = parts
            value = value.strip()
            if kind == 'styleable' and name == 'ColorStateListItem_android_lStar':
                value = values.get(('styleable', 'ColorStateListItem_lStar'), value)
            else:
                value = values.get((kind, name), value)
            decl = 'int[]' if jtype == 'int[]' else 'int'
            classes.setdefault(kind, []).append('    public static %s %s = %s;' % (decl, name, value))
    d = os.path.join(gen, package.replace('.', '/'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as fh:
        fh.write('/* Written by build/resources.py from %s and the app\'s R. */\npackage %s;\n\npublic final class R {\n' % (os.path.basename(os.path.dirname(rtxt)), package))
        for kind, fields in classes.items():
            fh.write('  public static final class %s {\n%s\n  }\n' % (kind, '\n'.join(fields)))
        fh.write('}\n')


main()
