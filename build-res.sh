#!/usr/bin/env bash
# build-res.sh - run by exec-maven-plugin at generate-sources (after maven-dependency-plugin copied
# the AARs to target/aars/{main,test}). Needs: bash, JDK `jar`, perl, Debian's aapt + android-framework-res.
#  1. unzip each AAR; classes.jar + libs/*.jar -> target/classes (test-only AARs -> target/test-classes)
#  2. copy each AAR's res/ to target/aar-res/, dropping what aapt v1 + API-29 framework-res can't compile
#  3. aapt package: app res + library res (overlays) -> R.java for the app and every library package,
#     target/resources.ap_ (binary resources read by Robolectric)
# Before that, target/src-included gets a link to every file of src/main/java except the ones named in $1
# (the pom's excluded.sources: first-commit files that don't compile yet).
set -euo pipefail
cd "$(dirname "$0")"
APP_PKG=${APP_PKG:-com.cylenex.drivesync}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/aar-res $T/generated-sources/aapt

# ---- 0. the compiled sources: src/main/java less the excluded files
rm -rf $T/src-included; mkdir -p $T/src-included
EXCLUDED=" $(echo ${1:-}) "
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | while read -r f; do
  case "$EXCLUDED" in *" $f "*) continue ;; esac
  mkdir -p "$T/src-included/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/src-included/$f"
done

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

# ---- 1. unpack AARs, extract classes
unpack() { # aar-file -> dir
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -f "$d/.done" ] || [ "$1" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$1"); touch "$d/.done"
  fi
  echo "$d"
}
extract_classes() { # dir dest
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$2" && jar xf "$OLDPWD/$j")
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}
MAIN_DIRS=()
for a in $T/aars/main/*.aar; do
  [ -e "$a" ] || continue
  d=$(unpack "$a"); MAIN_DIRS+=("$d")
  [ -f "$d/.classes" ] && [ -d $T/classes/androidx ] || { extract_classes "$d" $T/classes; touch "$d/.classes"; }
done
for a in $T/aars/test/*.aar; do
  [ -e "$a" ] || continue
  [ -e "$T/aars/main/$(basename "$a")" ] && continue
  d=$(unpack "$a")
  [ -f "$d/.testclasses" ] && [ -d $T/test-classes ] || { extract_classes "$d" $T/test-classes; touch "$d/.testclasses"; }
done

# ---- skip aapt when nothing changed (keeps R.java untouched, so javac/kotlinc stay incremental)
if [ -f $T/resources.ap_ ] && [ -d $T/generated-sources/aapt/com ] && \
   [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets $T/aars/main "$0" -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
  echo "aapt: up to date"; exit 0
fi

# ---- 2. library resources (preprocessed copies)
# public framework resources of the aapt -I jar (API 29), as type/name
[ -s $T/aar-res/fw-public.txt ] || aapt dump resources "$FW" \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[^:]*\): flags=0x40000000.*/\1/p' > $T/aar-res/fw-public.txt
: > $T/aar-res/unknown-attrs.txt
# Copy a library res/ dir, rewriting what aapt v1 (Android 10) + API-29 framework-res rejects:
#  - values-*-v30+ / color-v31 ... dirs: dropped (they only hold API 30+ things)
#  - <macro> (aapt2 only, material >= 1.7): inlined at every @macro/ use, definitions removed
#  - <id name=".."/> (aapt2 shorthand): -> <item type="id" name=".."/>
#  - <dimen>30%</dimen> (aapt2 allows fractions in dimen): -> <item type="dimen" format="fraction">
#  - <attr format=".." name="android:x"/> in styleables: format dropped (aapt v1: "already defined")
#  - android:x unknown to API 29 (e.g. lStar): styleable entry renamed to local attr android_x (same R field
#    name Foo_android_x, defined once in a compat dir), style <item name="android:x"> and XML attributes removed
#  - "@id/x" in layouts/xml -> "@+id/x" (aapt v1 rejects forward references to ids declared later)
fix_res() { # src-res dst-res
  rm -rf "$2"; mkdir -p "$2"
  if [ "${RAW_RES:-0}" = 1 ]; then cp -r "$1"/. "$2"/; return; fi   # diagnostic: no rewriting
  perl - "$1" "$2" $T/aar-res/fw-public.txt $T/aar-res/unknown-attrs.txt <<'PERL'
use strict; use warnings; use File::Find; use File::Path qw(make_path); use File::Copy;
my ($src, $dst, $fwf, $unk) = @ARGV;
my %fw; open(my $F, '<', $fwf) or die; while (<$F>) { chomp; $fw{$_} = 1 } close $F;
my @files; find({ wanted => sub { push @files, $File::Find::name if -f }, no_chdir => 1 }, $src);
sub slurp { local $/; open(my $h, '<:raw', $_[0]) or die "$_[0]: $!"; my $t = <$h>; close $h; $t }
my %macro;
for my $f (grep { m{/values[^/]*/[^/]+\.xml$} } @files) {
  my $t = slurp($f);
  while ($t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg) { $macro{$1} //= $2 }
}
for (1 .. 5) { for my $k (keys %macro) { $macro{$k} =~ s{\@macro/(\w+)}{$macro{$1} // "\@macro/$1"}ge } }
my %unknown;
for my $f (@files) {
  my $rel = substr($f, length($src) + 1);
  my ($dir) = split m{/}, $rel;
  next if $dir =~ /-v(\d+)(?:-|$)/ && $1 >= 30;
  my $out = "$dst/$rel"; (my $od = $out) =~ s{/[^/]+$}{}; make_path($od);
  if ($rel !~ /\.xml$/) { copy($f, $out) or die; next }
  my $t = slurp($f);
  $t =~ s{\@macro/(\w+)}{$macro{$1} // die "undefined macro $1 in $f"}ge;
  if ($dir =~ /^values/) {
    $t =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\n?}{}sg;
    $t =~ s{<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)}{<item type="id" name="$1"/>}g;
    $t =~ s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    $t =~ s{<attr\b([^>]*?)\bname="android:(\w+)"([^>]*?)/>}{
      my ($n) = ($2);
      if ($fw{"attr/$n"}) { qq{<attr name="android:$n"/>} } else { $unknown{$n} = 1; qq{<attr name="android_$n"/>} } }ge;
    $t =~ s{[ \t]*<item\s+name="android:(\w+)"\s*>.*?</item>[ \t]*\n?}{ $fw{"attr/$1"} ? $& : '' }sge;
  } else {
    $t =~ s{\s+android:(\w+)="[^"]*"}{ $fw{"attr/$1"} ? $& : '' }ge;
    $t =~ s{="\@id/}{="\@+id/}g;   # aapt v1 has no forward references to ids declared later in the file
  }
  open(my $o, '>:raw', $out) or die; print $o $t; close $o;
}
open(my $U, '>>', $unk) or die; print $U "$_\n" for sort keys %unknown; close $U;
PERL
}
RES_ARGS=(-S src/main/res)
PKGS=()
# material first so it overrides appcompat etc. (aapt: first -S wins)
ORDERED=$(printf '%s\n' "${MAIN_DIRS[@]}" | awk '/material\.material-/{print "0 " $0; next} /appcompat\.appcompat-[0-9]/{print "1 " $0; next} {print "2 " $0}' | sort -s -k1,1 | cut -d' ' -f2-)
for d in $ORDERED; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    fix_res "$d/res" "$T/aar-res/$(basename "$d")"
    RES_ARGS+=(-S "$T/aar-res/$(basename "$d")")
  fi
  # R classes are needed for every library whose code uses R (non-empty R.txt)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
# attrs newer than API 29 that libraries declare in styleables, as local attrs android_<name>
mkdir -p $T/aar-res/_compat/values
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  sort -u $T/aar-res/unknown-attrs.txt | sed 's/.*/    <attr name="android_&" format="reference|string|integer|boolean|color|float|dimension|fraction"\/>/'
  echo '</resources>'; } > $T/aar-res/_compat/values/compat_attrs.xml
RES_ARGS+=(-S $T/aar-res/_compat)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

# ---- 3. aapt
rm -rf $T/generated-sources/aapt/*
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J $T/generated-sources/aapt -F $T/resources.ap_ \
  --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  --min-sdk-version 23 --target-sdk-version 34
echo "aapt: $(find $T/generated-sources/aapt -name R.java | wc -l) R.java files, $(stat -c %s $T/resources.ap_) bytes resources.ap_"
