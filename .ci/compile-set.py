#!/usr/bin/env python3
"""Computes the compile set: every first-commit file that compiles with what the tree holds now.
Compiles all sources with javac, drops the first-commit files that have errors, and repeats until
the rest compiles; then writes the dropped files into the pom's <excludes>. New files are never
dropped: their errors are printed and the script exits 1. Run from the project root with JDK 25."""
import glob, os, re, subprocess, sys, tempfile

PARTS = ["001_hms/src/main/java", "002_hms/src/main/java", "003_hms/src/main/java"]
NEW = ["src/main/java", "stubs/src/main/java"]
jdk = os.environ.get("JAVA_HOME") or sorted(glob.glob("/usr/lib/jvm/temurin-25-jdk-*"))[0]
os.makedirs("target", exist_ok=True)
subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=target/cp.txt"], check=True)
cp = open("target/cp.txt").read().strip()
first = set(subprocess.run(["git", "ls-tree", "-r", "--name-only", subprocess.run(
    ["git", "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()[-1]],
    capture_output=True, text=True).stdout.split())
files = sorted(p for r in PARTS + NEW if os.path.isdir(r) for p in glob.glob(r + "/**/*.java", recursive=True))
out = tempfile.mkdtemp()
while True:
    with open(out + "/files.txt", "w") as f:
        f.write("\n".join(files) + "\n")
    r = subprocess.run([jdk + "/bin/javac", "-J-Xmx3g", "-d", out + "/classes", "-cp", cp, "-proc:none", "-nowarn",
                        "-XDshould-stop.ifError=FLOW", "-Xmaxerrs", "1000000", "--release", "25",
                        "-encoding", "UTF-8", "@" + out + "/files.txt"], capture_output=True, text=True)
    bad = set(re.findall(r"^(\S+\.java):\d+: error", r.stdout + r.stderr, re.M))
    print(f"{len(files)} files, {len(bad)} with errors", file=sys.stderr)
    if not bad:
        break
    newbad = [b for b in bad if b not in first]
    if newbad:
        open("target/compile-set-errors.txt", "w").write(r.stdout + r.stderr)
        print("new files with errors (target/compile-set-errors.txt):\n  " + "\n  ".join(sorted(newbad)), file=sys.stderr)
        sys.exit(1)
    files = [f for f in files if f not in bad]
kept = set(files)
excl = sorted(p.split("/src/main/java/", 1)[1] for p in first
              if p.endswith(".java") and "/src/main/java/" in p and os.path.exists(p) and p not in kept)
pom = open("pom.xml").read()
pom = re.sub(r"(<excludes>\n).*?(\s*</excludes>)", lambda m: m.group(1) + "".join(
    f"            <exclude>{e}</exclude>\n" for e in excl) + m.group(2).lstrip("\n"), pom, flags=re.S)
pom = pom.replace("<!--EXCLUDES-->\n", "")
open("pom.xml", "w").write(pom)
print(f"in the build: {len(kept)} files; first-commit files excluded: {len(excl)}")
