#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied, adapts their resources to Debian's aapt (aapt 1),
links the app's resources with them, and writes the R classes and Robolectric's test config."""
import glob, os, re, shutil, subprocess, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
TOP = os.path.dirname(HERE)
T = os.path.join(HERE, 'target')
APP_PKG = 'com.ikeyboard.theme.galaxy.rainbow'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# packages whose R the app reads although no library here carries them: type -> from the app's R
EXTRA_R = {'com.kika.modulesystem': ['string'], 'com.applovin.sdk': ['dimen']}


def patch_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            s = a.group(0)
            return re.sub(r'\s+format="[^"]*"', '', s) if name.startswith('android:') else s
        return re.sub(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', attr, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def copy_res(src, dst):
    for folder in os.listdir(src):
        v = re.search(r'-v(\d+)', folder)
        if v and int(v.group(1)) >= 30:
            continue
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            os.makedirs(os.path.join(dst, folder), exist_ok=True)
            if f.endswith('.xml'):
                text = open(path, encoding='utf-8').read()
                text = patch_values(text) if folder.startswith('values') else text.replace('"@id/', '"@+id/')
                open(os.path.join(dst, folder, f), 'w', encoding='utf-8').write(text)
            else:
                shutil.copy(path, os.path.join(dst, folder, f))


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { a, b }'."""
    out = {}
    for line in open(path):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out


def write_r(pkg, symbols):
    by_type = {}
    for (kind, name), (jtype, value) in sorted(symbols.items()):
        value = value.replace('{', '{ ').replace('}', ' }') if jtype == 'int[]' else value
        by_type.setdefault(kind, []).append(f'    public static final {jtype} {name} = {value};')
    d = os.path.join(T, 'gen', *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write(f'package {pkg};\n\npublic final class R {{\n')
        for kind, lines in by_type.items():
            f.write(f'  public static final class {kind} {{\n' + '\n'.join(lines) + '\n  }\n')
        f.write('}\n')


def main():
    os.makedirs(os.path.join(T, 'jars'), exist_ok=True)
    res_dirs, libs = [], []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        d = os.path.join(T, 'aar', name)
        if not os.path.isdir(d):
            zipfile.ZipFile(aar).extractall(d)
            if os.path.exists(os.path.join(d, 'classes.jar')):
                shutil.copy(os.path.join(d, 'classes.jar'), os.path.join(T, 'jars', name + '.jar'))
            for jar in glob.glob(os.path.join(d, 'libs', '*.jar')):
                shutil.copy(jar, os.path.join(T, 'jars', name + '-' + os.path.basename(jar)))
            if os.path.isdir(os.path.join(d, 'res')):
                copy_res(os.path.join(d, 'res'), os.path.join(T, 'res', name))
        if os.path.isdir(os.path.join(T, 'res', name)):
            res_dirs.append(os.path.join(T, 'res', name))
        rtxt = os.path.join(d, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
            libs.append((pkg, rtxt))
    app_res = os.path.join(T, 'app-res')  # the app's own res, with forward @id references made @+id
    shutil.rmtree(app_res, ignore_errors=True)
    copy_res(os.path.join(TOP, 'src/main/res'), app_res)
    gen = os.path.join(T, 'gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen,
           '-M', os.path.join(TOP, 'src/main/AndroidManifest.xml'), '-S', app_res]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(TOP, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-F', os.path.join(T, 'resources.ap_'), '--output-text-symbols', T]
    subprocess.run(cmd, check=True)
    app = read_symbols(os.path.join(T, 'R.txt'))
    for pkg, rtxt in libs:
        if pkg != APP_PKG:
            write_r(pkg, {k: app[k] for k in read_symbols(rtxt) if k in app})
    for pkg, kinds in EXTRA_R.items():
        write_r(pkg, {k: v for k, v in app.items() if k[0] in kinds})
    conf = os.path.join(T, 'test-config', 'com', 'android', 'tools')
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={TOP}/src/main/AndroidManifest.xml\n'
                f'android_resource_apk={T}/resources.ap_\nandroid_custom_package={APP_PKG}\n')


main()
